/*
 * Gate screen shown before MainActivity: when the lock flag is off it forwards at once, otherwise
 * it forwards only after the typed text equals the stored password.
 */
package com.selnetra.ffdrefilm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;

import com.selnetra.ffdrefilm.MyApp;
import com.selnetra.ffdrefilm.R;

public class PasswordOverlayActivity extends AppCompatActivity {

    private EditText passwordEdit;
    private Button passwordButtonOk;

    private void passThrough() {
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, so Back cannot return to
        // this screen.
        startActivity(new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_overlay);

        passwordEdit = findViewById(R.id.password_edit);
        passwordButtonOk = findViewById(R.id.password_button);
        passwordButtonOk.setOnClickListener(view -> {
            // With no stored password the default "" is used, so empty input would pass.
            if (MyApp.getPrefs().getString("password", "").equals(passwordEdit.getText().toString())) {
                passThrough();
            } else {
                MyApp.showToast(R.string.wrong_password);
            }
        });

        // When the lock is disabled, the screen forwards before the user can interact with it.
        if (!MyApp.getPrefs().getBoolean("password_enabled", false)) {
            passThrough();
        }
    }
}
