/*
 * Lets the user save, replace or remove the app password kept in shared preferences under
 * "password", along with the "password_enabled" flag that PasswordOverlayActivity reads to decide
 * whether to ask for it. The save button stores the text only when both fields match and are not
 * empty. The delete button clears both keys.
 */
package com.selnetra.ffdrefilm.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.ronash.pushe.Pushe;

import com.selnetra.ffdrefilm.MyApp;
import com.selnetra.ffdrefilm.R;

public class PasswordActivity extends AppCompatActivity {

    private Button save, delete;
    private EditText password, confirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        Pushe.initialize(this, true);


        save = findViewById(R.id.save_password);
        delete = findViewById(R.id.delete_password);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirm_password);

        // Prefills the field with the stored password so it can be edited, but the confirm field
        // stays empty and must be typed again.
        if (MyApp.getPrefs().contains("password")) {
            password.setText(MyApp.getPrefs().getString("password", ""));
        }
        save.setOnClickListener(view -> {
            String passwordText = password.getText().toString();
            String confirmText = confirmPassword.getText().toString();
            // Empty input is ignored with no toast, so an empty password can never be saved.
            if (!"".equals(passwordText)) {
                if (passwordText.equals(confirmText)) {
                    MyApp.getPrefs().edit().putString("password", passwordText).apply();
                    // The lock is switched on only when the caller passed setFromToggle=true;
                    // otherwise saving changes the password but leaves password_enabled as it was.
                    if (getIntent() != null && getIntent().getBooleanExtra("setFromToggle", false)) {
                        MyApp.getPrefs().edit().putBoolean("password_enabled", true).apply();
                    }
                    MyApp.showToast(R.string.ok);
                    finish();
                } else {
                    MyApp.showToast(R.string.confirm_password_doesnt_match);
                }
            }
        });
        // Delete is offered only when a password already exists.
        delete.setVisibility(MyApp.getPrefs().contains("password") ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(view -> {
            // Removing password_enabled too means the overlay stops asking at the next launch.
            MyApp.getPrefs().edit().remove("password").remove("password_enabled").apply();
            MyApp.showToast(R.string.ok);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so even items other than home count as handled.
        return true;
    }
}
