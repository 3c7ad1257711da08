package com.selnetra.ffdrefilm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;

import com.selnetra.ffdrefilm.MyApp;
import com.selnetra.ffdrefilm.R;

import io.dorvenor.core.Reporting.DorvenorUncaughtExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void startWithLockOffPassesToMainActivity() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DorvenorUncaughtExceptionHandler);
        MyApp.DBHelper().SEventDAO().countOf();

        PasswordOverlayActivity overlay = Robolectric.buildActivity(PasswordOverlayActivity.class).setup().get();

        assertTrue(overlay.isFinishing());
        Intent next = shadowOf(overlay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void gateLetsOnlyTheRightPasswordPass() {
        MyApp.getPrefs().edit().putString("password", "1234").putBoolean("password_enabled", true).apply();
        PasswordOverlayActivity overlay = Robolectric.buildActivity(PasswordOverlayActivity.class).setup().get();
        EditText edit = overlay.findViewById(R.id.password_edit);

        edit.setText("4321");
        overlay.findViewById(R.id.password_button).performClick();
        assertEquals(string(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(overlay.isFinishing());
        assertNull(shadowOf(overlay).getNextStartedActivity());

        edit.setText("1234");
        overlay.findViewById(R.id.password_button).performClick();
        assertTrue(overlay.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(overlay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordIsSavedOnlyWhenConfirmedAndDeletedWithTheLock() {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class,
                new Intent().putExtra("setFromToggle", true)).setup().get();
        EditText password = activity.findViewById(R.id.password);
        EditText confirm = activity.findViewById(R.id.confirm_password);
        View save = activity.findViewById(R.id.save_password);
        assertEquals(View.GONE, activity.findViewById(R.id.delete_password).getVisibility());

        save.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        password.setText("1234");
        confirm.setText("1235");
        save.performClick();
        assertEquals(string(R.string.confirm_password_doesnt_match), ShadowToast.getTextOfLatestToast());
        assertFalse(MyApp.getPrefs().contains("password"));

        confirm.setText("1234");
        save.performClick();
        assertEquals(string(R.string.ok), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("1234", MyApp.getPrefs().getString("password", ""));
        assertTrue(MyApp.getPrefs().getBoolean("password_enabled", false));

        PasswordActivity again = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals("1234", ((EditText) again.findViewById(R.id.password)).getText().toString());
        again.findViewById(R.id.delete_password).performClick();
        assertTrue(again.isFinishing());
        assertFalse(MyApp.getPrefs().contains("password"));
        assertFalse(MyApp.getPrefs().contains("password_enabled"));
    }

    @Test
    public void upArrowLeavesThePasswordScreenWithoutSaving() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_password).performClick();
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        ((EditText) activity.findViewById(R.id.password)).setText("1234");
        ((EditText) activity.findViewById(R.id.confirm_password)).setText("1234");
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertFalse(MyApp.getPrefs().contains("password"));
    }
}
