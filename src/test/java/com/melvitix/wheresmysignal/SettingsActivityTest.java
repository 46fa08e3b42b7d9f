package com.melvitix.wheresmysignal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsFromTheMenuChangeTheAutomateSummary() {
        MainActivityTest.prefs().edit().putBoolean("first_about_shown", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView summary = main.get().findViewById(R.id.automate_periodic_summary);
        assertEquals("Reconnects every 24 hours", summary.getText().toString());

        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        main.pause();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ListPreference interval = (ListPreference) activity.findPreference("key_periodic_interval");
        interval.setValueIndex(0);
        activity.finish();

        main.resume();
        assertEquals("Reconnects every 30 minutes", summary.getText().toString());
    }
}
