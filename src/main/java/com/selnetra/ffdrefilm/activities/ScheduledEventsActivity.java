package com.selnetra.ffdrefilm.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnetra.ffdrefilm.MyApp;
import com.selnetra.ffdrefilm.R;
import com.selnetra.ffdrefilm.data.SEvent;
import com.selnetra.ffdrefilm.fragments.ScheduleEventFragment;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the scheduled events of one option type and opens them in ScheduleEventFragment.
 */
public class ScheduledEventsActivity extends AppCompatActivity {

    public static final String EXTRA_OPTION_TYPE = "option_type";

    private ListView eventsList;
    private List<SEvent> events = new ArrayList<>();
    private SEvent editedEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_events);

        eventsList = findViewById(R.id.events_list);
        eventsList.setOnItemClickListener((parent, view, position, id) -> openEvent(events.get(position)));
        findViewById(R.id.new_event).setOnClickListener(view -> openEvent(null));
        showEvents();
    }

    public int getOptionType() {
        return getIntent().getIntExtra(EXTRA_OPTION_TYPE, MainActivity.OPTION_TYPE_CAMERA);
    }

    public int getSpecificColor() {
        return ContextCompat.getColor(this, R.color.camera);
    }

    /**
     * Stores the event, in place of the one that the fragment was opened with, and closes it.
     */
    public void onSaveNewEvent(SEvent event) {
        try {
            if (editedEvent != null) {
                event.setId(editedEvent.getId());
            }
            MyApp.DBHelper().SEventDAO().createOrUpdate(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCloseNewEvent();
    }

    public void onCloseNewEvent() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.event_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        editedEvent = null;
        showEvents();
    }

    private void openEvent(SEvent event) {
        editedEvent = event;
        ScheduleEventFragment fragment = new ScheduleEventFragment();
        if (event != null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("event", event);
            fragment.setArguments(arguments);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.event_container, fragment).commit();
    }

    private void showEvents() {
        List<String> rows = new ArrayList<>();
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        try {
            events = MyApp.DBHelper().SEventDAO().queryForEq(SEvent.TYPE, getOptionType());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SEvent event : events) {
            rows.add(hourFormat.format(event.getStartTimeMillis()) + " - " + (event.getStopTimeMillis() != 0
                    ? hourFormat.format(event.getStopTimeMillis()) : getString(R.string.manually)));
        }
        eventsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
