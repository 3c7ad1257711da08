package com.selnetra.ffdrefilm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.ffdrefilm.MyApp;
import com.selnetra.ffdrefilm.R;

import java.util.Locale;

import billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void answerPasswordDialog(String password) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.password_dialog_edit)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String startedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void passwordRowAsksTheCurrentPasswordFirst() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.settings_password).performClick();
        assertEquals(PasswordActivity.class.getName(), startedActivity(activity));

        MyApp.getPrefs().edit().putString("password", "1234").apply();
        activity.findViewById(R.id.settings_password).performClick();
        answerPasswordDialog("0000");
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.settings_password).performClick();
        answerPasswordDialog("1234");
        assertEquals(PasswordActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void lockToggleNeedsAPasswordToTurnOnAndToTurnOff() {
        SettingsActivity activity = start();
        CheckBox toggle = activity.findViewById(R.id.settings_password_switch);
        toggle.performClick();
        Intent setPassword = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        assertTrue(setPassword.getBooleanExtra("setFromToggle", false));

        MyApp.getPrefs().edit().putString("password", "1234").putBoolean("password_enabled", true).apply();
        activity = start();
        toggle = activity.findViewById(R.id.settings_password_switch);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        answerPasswordDialog("0000");
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(toggle.isChecked());
        assertTrue(MyApp.getPrefs().getBoolean("password_enabled", false));

        toggle.performClick();
        answerPasswordDialog("1234");
        assertFalse(toggle.isChecked());
        assertFalse(MyApp.getPrefs().getBoolean("password_enabled", true));
    }

    @Test
    public void chosenLanguageIsSavedShownAndAppliedAtTheNextStart() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        activity.findViewById(R.id.settings_language).performClick();
        choose(latestDialog(), 6);

        assertEquals("ko", MyApp.getPrefs().getString("language", ""));
        assertEquals("ko", Locale.getDefault().getLanguage());
        assertTrue(controller.get() != activity);
        TextView language = controller.get().findViewById(R.id.settings_language);
        assertEquals(R.drawable.flag_ko, shadowOf(language.getCompoundDrawables()[2]).getCreatedFromResId());

        Locale.setDefault(Locale.US);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("ko", Locale.getDefault().getLanguage());
    }

    @Test
    public void chosenVideoQualityIsSavedAndShown() {
        SettingsActivity activity = start();
        TextView selected = activity.findViewById(R.id.settings_video_quality_selected);
        assertEquals(activity.getString(R.string.low), selected.getText().toString());

        activity.findViewById(R.id.settings_video_quality).performClick();
        AlertDialog dialog = latestDialog();
        choose(dialog, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, MyApp.getPrefs().getInt("video_quality", 0));
        assertEquals(activity.getString(R.string.high), selected.getText().toString());
    }

    @Test
    public void rowsToggleTheirCheckBoxesWhichAreSavedOnPause() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        activity.findViewById(R.id.settings_prefer_call_rec).performClick();
        activity.findViewById(R.id.settings_hide_on_start_rec).performClick();
        controller.pause().stop().destroy();

        activity = start();
        assertTrue(((CheckBox) activity.findViewById(R.id.settings_prefer_call_rec_check_box)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.settings_hide_on_start_rec_check_box)).isChecked());
    }

    @Test
    public void buyStaysUnpaidUnlessTheStoreAnswersPaid() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.settings_buy).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        request.send();
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity purchaseActivity = Robolectric.buildActivity(BillingService.PurchaseActivity.class, purchase).setup().get();
        assertTrue(purchaseActivity.isFinishing());
        shadowOf(activity).callOnActivityResult(request.requestCode,
                shadowOf(purchaseActivity).getResultCode(), shadowOf(purchaseActivity).getResultIntent());
        assertFalse(MyApp.getPrefs().getBoolean("payed", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_buy).getVisibility());

        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertTrue(MyApp.getPrefs().getBoolean("payed", false));
        assertEquals(View.GONE, activity.findViewById(R.id.settings_buy).getVisibility());
    }

    @Test
    public void rateUsOpensTheMarketOrElseTheWebPage() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.settings_rate_us).performClick();
        assertEquals("market://details?id=com.selnetra.ffdrefilm", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        activity.findViewById(R.id.settings_rate_us).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.selnetra.ffdrefilm",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpShowsTheZoomableHelpImage() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsHelpActivity.class.getName(), help.getComponent().getClassName());

        SettingsHelpActivity helpActivity = Robolectric.buildActivity(SettingsHelpActivity.class, help).setup().get();
        ImageView image = helpActivity.findViewById(R.id.setting_help_img);
        assertEquals(R.drawable.settings_help, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertNotNull(helpActivity.mAttacher);
    }
}
