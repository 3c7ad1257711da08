/*
 * Builds the settings screen, where each row reads and writes a key in the shared preferences from
 * MyApp. Language, video-quality and password changes go through AlertDialogs, and the purchase
 * row starts a pending intent whose result comes back through onActivityResult under request code
 * 510. onResume refreshes the switches, quality label and buy row from the stored values. onPause
 * writes back the two plain checkboxes. The password switch is set both by the user and by code,
 * so its listener must handle each of these cases.
 */
package com.selnetra.ffdrefilm.activities;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetra.ffdrefilm.MyApp;
import com.selnetra.ffdrefilm.R;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {
    private static String TAG = SettingsActivity.class.getSimpleName();
    private TextView selectedVideoQuality;
    private String[] videoQualities;
    private View language;
    /**
     * Parallel to langFlags and to langNames in onCreate: the same index picks a language's code,
     * flag and display name, so all three must keep the same order and length.
     */
    private String[] langKeys = {"en", "ru", "ar", "es", "fr", "tr", "ko"};
    private int[] langFlags = {
            R.drawable.flag_en,
            R.drawable.flag_ru,
            R.drawable.flag_ar,
            R.drawable.flag_es,
            R.drawable.flag_fr,
            R.drawable.flag_tr,
            R.drawable.flag_ko};

    private View help;
    private View password;
    private View buy;
    private CheckBox checkBoxPassword;
    private View rateUs;
    private CheckBox checkBoxCallRecPreference;
    private CheckBox checkBoxHideOnRec;
    private View callRecPreference;
    private View videoQuality;
    private View hideOnRec;

    /**
     * Looks up the current default locale's language code in langKeys; a language not in the list,
     * such as "de", falls back to index 0, which is English.
     */
    private int getAppLangIndex() {
        String appLang = Locale.getDefault().getLanguage();

        for (int i = 0; i < langKeys.length; i++) {
            if (langKeys[i].equals(appLang))
                return i;
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 510 is the request code passed to startIntentSenderForResult by the buy row.
        if (requestCode == 510) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Log.v(TAG, resultCode + " > " + responseCode + " > " + purchaseData + " > " + dataSignature);
            // Only RESULT_OK marks the app as bought; the logged response code and purchase data
            // are not checked here. The "payed" flag also hides the buy row again in each later
            // onResume.
            if (resultCode == RESULT_OK) {
                MyApp.getPrefs().edit().putBoolean("payed", true).apply();
                buy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Index order matters: the stored "video_quality" int 0, 1 or 2 is used directly as an
        // index into this array.
        videoQualities = new String[]{getString(R.string.low), getString(R.string.medium), getString(R.string.high)};

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_background);
        ImageView logoImageView = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_logo);
        logoImageView.setImageResource(R.drawable.text_settings);

        language = findViewById(R.id.settings_language);
        password = findViewById(R.id.settings_password);
        checkBoxCallRecPreference = findViewById(R.id.settings_prefer_call_rec_check_box);
        buy = findViewById(R.id.settings_buy);
        help = findViewById(R.id.help);
        selectedVideoQuality = findViewById(R.id.settings_video_quality_selected);
        checkBoxPassword = findViewById(R.id.settings_password_switch);
        rateUs = findViewById(R.id.settings_rate_us);
        checkBoxHideOnRec = findViewById(R.id.settings_hide_on_start_rec_check_box);
        callRecPreference = findViewById(R.id.settings_prefer_call_rec);
        videoQuality = findViewById(R.id.settings_video_quality);
        hideOnRec = findViewById(R.id.settings_hide_on_start_rec);


        ((TextView) language).setCompoundDrawablesWithIntrinsicBounds(0, 0, langFlags[getAppLangIndex()], 0);
        final String[] langNames = new String[]{
                getString(R.string.lang_en),
                getString(R.string.lang_ru),
                getString(R.string.lang_ar),
                getString(R.string.lang_es),
                getString(R.string.lang_fr),
                getString(R.string.lang_tr),
                getString(R.string.lang_ko)
        };

        // Picking a row applies the choice at once, with no confirm button. The code is saved,
        // MyApp.setLocale is called and the activity is recreated so the layout reloads in the new
        // language.
        language.setOnClickListener(view -> new AlertDialog.Builder(SettingsActivity.this)
                .setSingleChoiceItems(new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, langNames) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each row is inflated fresh and gets its flag on the left; convertView is
                        // not reused.
                        View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, null);
                        TextView tv = view.findViewById(android.R.id.text1);
                        tv.setText(langNames[position]);
                        tv.setCompoundDrawablesWithIntrinsicBounds(langFlags[position], 0, 0, 0);
                        return view;
                    }
                }, getAppLangIndex(), (dialog, which) -> {
                    int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    MyApp.getPrefs().edit().putString("language", langKeys[selected]).apply();
                    MyApp.setLocale(langKeys[selected]);
                    dialog.dismiss();
                    recreate();
                })
                .setNegativeButton(R.string.cancel, null)
                .show());


        password.setOnClickListener(view -> {
            // When a password is stored, the user must type it before PasswordActivity opens. With
            // no password set, the screen opens directly.
            if (!MyApp.getPrefs().getString("password", "").equals("")) {
                View request_pass_view = getLayoutInflater().inflate(R.layout.password_dialog, null);
                final EditText passwordEditText = request_pass_view.findViewById(R.id.password_dialog_edit);

                new AlertDialog.Builder(SettingsActivity.this)
                        .setView(request_pass_view)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {

                            if (passwordEditText.getText().toString()
                                    .equals(MyApp.getPrefs().getString("password", "")))
                                startActivity(new Intent(SettingsActivity.this, PasswordActivity.class));
                            else
                                MyApp.showToast(R.string.wrong_password);

                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else
                startActivity(new Intent(SettingsActivity.this, PasswordActivity.class));

        });


        checkBoxCallRecPreference.setChecked(MyApp.getPrefs().getBoolean("call_rec_preference", false));
        // Tapping anywhere on the row toggles the checkbox. Its value is only saved in onPause.
        callRecPreference.setOnClickListener(view -> checkBoxCallRecPreference.performClick());

        // The row forwards the click to the selected-value text view.
        videoQuality.setOnClickListener(view -> selectedVideoQuality.performClick());

        hideOnRec.setOnClickListener(view -> checkBoxHideOnRec.performClick());

        // setChecked calls from onResume and the dismiss listener below also run this listener, so
        // each branch must be harmless when it only echoes the stored state. Example: a wrong
        // password leaves "password_enabled" true, the dismiss re-checks the switch, and the last
        // branch just writes true again.
        checkBoxPassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.v(TAG, "checked: " + isChecked);
            // Turning the switch on with no password stored sends the user to create one, marking
            // the start with "setFromToggle". "password_enabled" is not written here.
            if (isChecked && "".equals(MyApp.getPrefs().getString("password", "")))
                startActivity(new Intent(SettingsActivity.this, PasswordActivity.class).putExtra("setFromToggle", true));
            else if (!isChecked && MyApp.getPrefs().getBoolean("password_enabled", false)) {
                View request_pass_view = getLayoutInflater()
                        .inflate(R.layout.password_dialog, null);
                final EditText passwordEditText = request_pass_view.findViewById(R.id.password_dialog_edit);

                new AlertDialog.Builder(SettingsActivity.this)
                        .setView(request_pass_view)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            if (passwordEditText.getText().toString()
                                    .equals(MyApp.getPrefs().getString("password", "")))
                                MyApp.getPrefs().edit().putBoolean("password_enabled", false).apply();
                            else
                                MyApp.showToast(R.string.wrong_password);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        // keep the switch in sync with the stored state however the dialog closes
                        .setOnDismissListener(dialog -> checkBoxPassword.setChecked(MyApp.getPrefs().getBoolean("password_enabled", false)))
                        .show();
            } else if (isChecked)
                MyApp.getPrefs().edit().putBoolean("password_enabled", true).apply();
        });


        // If MyApp returns no pending intent, the tap does nothing.
        buy.setOnClickListener(view -> {
            PendingIntent pendingIntent = MyApp.getBuyIntent(getPackageName());
            if (pendingIntent != null) {
                try {
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            510, new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

        help.setOnClickListener(view -> startActivity(new Intent(SettingsActivity.this, SettingsHelpActivity.class)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the two checkboxes whenever the screen leaves the foreground, since their clicks
        // do not write preferences.
        MyApp.getPrefs().edit()
                .putBoolean("call_rec_preference", checkBoxCallRecPreference.isChecked())
                .putBoolean("hide_on_rec", checkBoxHideOnRec.isChecked())
                .apply();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the switch here runs its change listener; with a password stored and the flag
        // true, that only writes the same value back.
        checkBoxPassword.setChecked(MyApp.getPrefs().getBoolean("password_enabled", false));
        checkBoxHideOnRec.setChecked(MyApp.getPrefs().getBoolean("hide_on_rec", false));
        // Throws if the stored index is outside 0 to 2.
        selectedVideoQuality.setText(videoQualities[MyApp.getPrefs().getInt("video_quality", 0)]);
        boolean bought = MyApp.getPrefs().getBoolean("payed", false);
        buy.setVisibility(bought ? View.GONE : View.VISIBLE);
    }

    public void onVideoQuality(View view) {
        // The stored index preselects a row, so the checked position is valid when Done is
        // pressed. Cancel leaves the preference unchanged.
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(videoQualities, MyApp.getPrefs().getInt("video_quality", 0), null)
                .setPositiveButton(R.string.done, (dialog, which) -> {
                    int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    MyApp.getPrefs().edit().putInt("video_quality", selected).apply();
                    selectedVideoQuality.setText(videoQualities[selected]);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void rateUs(View view) {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
        // MULTIPLE_TASK with CLEAR_WHEN_TASK_RESET lets it open in its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }
}
