package com.melvitix.wheresmysignal;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: launches the real MainActivity under Robolectric and prints what its first tab shows.
// Run it with: mvn -q test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder(activity.getString(R.string.app_name)).append("\nTabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) shown.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        shown.append("\nProvider: ").append(((TextView) activity.findViewById(R.id.info_provider_summary)).getText());
        shown.append("\nNetwork health: ").append(((TextView) activity.findViewById(R.id.info_network_health_summary)).getText());
        System.out.println(shown);
    }
}
