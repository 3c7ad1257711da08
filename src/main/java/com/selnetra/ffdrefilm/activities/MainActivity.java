package com.selnetra.ffdrefilm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selnetra.ffdrefilm.R;

public class MainActivity extends AppCompatActivity {

    /**
     * The option type of camera recordings.
     */
    public static final int OPTION_TYPE_CAMERA = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.main_scheduled_events).setOnClickListener(view -> startActivity(
                new Intent(this, ScheduledEventsActivity.class).putExtra(ScheduledEventsActivity.EXTRA_OPTION_TYPE, OPTION_TYPE_CAMERA)));
        findViewById(R.id.main_settings).setOnClickListener(view -> startActivity(new Intent(this, SettingsActivity.class)));
    }
}
