package com.selnetra.ffdrefilm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.selnetra.ffdrefilm.MyApp;
import com.selnetra.ffdrefilm.R;
import com.selnetra.ffdrefilm.data.SEvent;
import com.selnetra.ffdrefilm.services.UniversalService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScheduledEventsTest {

    private static ScheduledEventsActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_scheduled_events).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ScheduledEventsActivity.class, intent).setup().get();
    }

    private static void click(ScheduledEventsActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickTime(ScheduledEventsActivity activity, int row, int hour, int minute) {
        click(activity, row);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> rows(ScheduledEventsActivity activity) {
        ListView list = activity.findViewById(R.id.events_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void eventsAreSavedListedEditedAndCancelled() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        ScheduledEventsActivity activity = openFromMain();
        assertEquals(30, activity.getOptionType());

        click(activity, R.id.new_event);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_id).getVisibility());
        pickTime(activity, R.id.start_time, 8, 30);
        click(activity, R.id.stop_time);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        click(activity, R.id.back_camera);
        click(activity, R.id.button_save);

        click(activity, R.id.new_event);
        pickTime(activity, R.id.start_time, 21, 0);
        pickTime(activity, R.id.stop_time, 22, 15);
        click(activity, R.id.front_camera);
        click(activity, R.id.button_save);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.event_container));

        activity = openFromMain();
        assertEquals("[08:30 - Manually, 21:00 - 22:15]", rows(activity).toString());
        List<SEvent> stored = MyApp.DBHelper().SEventDAO().queryForAll();
        assertEquals(0, stored.get(0).getCameraId());
        assertEquals(1, stored.get(1).getCameraId());

        ((ListView) activity.findViewById(R.id.events_list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        pickTime(activity, R.id.start_time, 9, 0);
        click(activity, R.id.button_save);
        assertEquals("[09:00 - Manually, 21:00 - 22:15]", rows(activity).toString());

        click(activity, R.id.new_event);
        pickTime(activity, R.id.start_time, 6, 0);
        click(activity, R.id.button_cancel);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.event_container));
        assertEquals(2, MyApp.DBHelper().SEventDAO().countOf());
    }

    private static SEvent event(long start, long stop) throws Exception {
        SEvent event = new SEvent();
        event.setType(MainActivity.OPTION_TYPE_CAMERA);
        event.setStartTimeMillis(start);
        event.setStopTimeMillis(stop);
        MyApp.DBHelper().SEventDAO().create(event);
        return event;
    }

    @Test
    public void bootFinishesExpiredEventsAndStartsTheService() throws Exception {
        long now = System.currentTimeMillis(), hour = 3600_000;
        event(now - 2 * hour, now - hour);
        SEvent running = event(now - hour, now + hour);
        event(now - hour, 0);
        SEvent future = event(now + hour, 0);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        List<SEvent> left = MyApp.DBHelper().SEventDAO().queryForAll();
        assertEquals(2, left.size());
        assertEquals(running.getId(), left.get(0).getId());
        assertEquals(future.getId(), left.get(1).getId());
        assertTrue(MyApp.getPrefs().contains("boot_received"));
        assertEquals(UniversalService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
