/*
 * Builds the screen for setting up a scheduled event: a start time, a stop time or a manual stop,
 * and, for the camera option, which camera to use. onCreate may load an existing SEvent from the
 * "event" argument, and onCreateView seeds two calendars and their labels from it or from
 * defaults. The time picker listeners write into the shared timeStart and timeStop fields, and
 * Save reads those fields and the radio group into a new SEvent for the hosting
 * ScheduledEventsActivity. A stop time of zero means the event has no fixed stop and is labelled
 * with the manually string.
 */
package com.selnetra.ffdrefilm.fragments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnetra.ffdrefilm.R;
import com.selnetra.ffdrefilm.activities.MainActivity;
import com.selnetra.ffdrefilm.activities.ScheduledEventsActivity;
import com.selnetra.ffdrefilm.data.SEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduleEventFragment extends Fragment {
    private final String TAG = "ScheduledEventsFragment";

    private Button cancel;
    private Button save;

    private Calendar timeStart;
    private TextView textStart;

    /**
     * Holds 0 when no stop time is set; the Save handler passes that 0 on unchanged.
     */
    private Calendar timeStop;
    private TextView textStopTime;

    private RadioGroup cameraId;

    private SEvent event;

    public ScheduleEventFragment() {

    }

    /**
     * The host must be a ScheduledEventsActivity, or this cast throws ClassCastException. Option
     * type, colour, save and close all come through it.
     */
    public ScheduledEventsActivity getActivityEdit() {
        return (ScheduledEventsActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //This code need to edit existed events
        if (getArguments() != null) {
            // A failed or missing lookup leaves event null, so the screen falls back to new-event
            // defaults.
            try {
                event = (SEvent) getArguments().getSerializable("event");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scheduled_events, container, false);

        textStart = v.findViewById(R.id.time_when);
        textStopTime = v.findViewById(R.id.text_stop_time);

        timeStart = new GregorianCalendar();
        // A new event starts at the current moment, including its seconds and milliseconds.
        timeStart.setTimeInMillis(event != null ? event.getStartTimeMillis() : System.currentTimeMillis());

        timeStop = new GregorianCalendar();
        // An existing event's stop time is reused, and 0 doubles as the manual flag below.
        timeStop.setTimeInMillis(event != null ? event.getStopTimeMillis() : 0);

        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        textStart.setText(hourFormat.format(timeStart.getTime()));
        textStopTime.setText(timeStop.getTimeInMillis() != 0 ? hourFormat.format(timeStop.getTime()) : getString(R.string.manually));

        cameraId = v.findViewById(R.id.camera_id);
        // Camera id 1 maps to the front radio button and any other value to the back one, which
        // matches the 1 or 0 written on save.
        cameraId.check(event != null && event.getCameraId() == 1 ? R.id.front_camera : R.id.back_camera);

        // The camera choice is shown only for the camera option type on devices with more than one
        // camera.
        cameraId.setVisibility(getActivityEdit().getOptionType() == MainActivity.OPTION_TYPE_CAMERA && Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);

        v.findViewById(R.id.start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created when the dialog opens, so the picker starts at the current time, not the
                // stored one. Only the hour and minute are then replaced, leaving today's date and
                // the seconds from this moment.
                final Calendar c = new GregorianCalendar();

                TimePickerDialog chooseTimePickerTimeStart = new TimePickerDialog(getActivityEdit(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {
                                // For example, a dialog opened at 14:05:12 today with 07:30 picked
                                // gives 07:30:12 today, even though that may already be past.
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);

                                timeStart.setTimeInMillis(c.getTimeInMillis());

                                SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");

                                textStart.setText(hourFormat.format(timeStart.getTime()));
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                chooseTimePickerTimeStart.show();
            }
        });

        v.findViewById(R.id.stop_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = new GregorianCalendar();

                TimePickerDialog chooseTimePickerStopTime=new TimePickerDialog(getActivityEdit(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);

                                timeStop.setTimeInMillis(c.getTimeInMillis());

                                SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");

                                textStopTime.setText(hourFormat.format(timeStop.getTime()));
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

                // The neutral button lets the user clear a stop time. It sets the 0 sentinel and
                // restores the manually label.
                chooseTimePickerStopTime.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.manually),
                        new TimePickerDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.v(TAG, "neutral");
                                timeStop.setTimeInMillis(0);
                                textStopTime.setText(R.string.manually);
                            }
                        }
                );
                chooseTimePickerStopTime.show();
            }
        });

        save = v.findViewById(R.id.button_save);
        cancel = v.findViewById(R.id.button_cancel);

        v.findViewById(R.id.buttons).setBackgroundColor(getActivityEdit().getSpecificColor());

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field, so the event loaded in onCreate is not changed. A
                // new object is built purely from what is on screen.
                SEvent event = new SEvent();
                event.setType(getActivityEdit().getOptionType());
                event.setStartTimeMillis(timeStart.getTimeInMillis());
                event.setStopTimeMillis(timeStop.getTimeInMillis());
                event.setCameraId(cameraId.getCheckedRadioButtonId() == R.id.front_camera ? 1 : 0);
                getActivityEdit().onSaveNewEvent(event);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved here; the activity decides how to leave this screen.
                getActivityEdit().onCloseNewEvent();
            }
        });

        return v;
    }
}
