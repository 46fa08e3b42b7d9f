package com.melvitix.wheresmysignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutomateTest {

    Application app;
    ShadowAlarmManager alarms;
    ShadowApplication started;
    WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        started = shadowOf(app);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        ContentResolver.setMasterSyncAutomatically(true);
    }

    ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        return null;
    }

    String nextStartedService() {
        Intent intent = started.getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    String notificationText(int id) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    void assertNetworkIsReset(Runnable nineSecondsLater) {
        assertFalse(wifi.isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals("Resetting the network…", notificationText(ServiceReset.NOTIFICATION_ID));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertFalse(wifi.isWifiEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        nineSecondsLater.run();
    }

    @Test
    public void forceReconnectButtonResetsWifiAndSyncForNineSeconds() {
        MainActivity activity = MainActivityTest.launch();
        activity.findViewById(R.id.force_reconnect_button).performClick();
        assertFalse(activity.findViewById(R.id.force_reconnect_button).isEnabled());
        assertNetworkIsReset(() -> assertTrue(activity.findViewById(R.id.force_reconnect_button).isEnabled()));
    }

    @Test
    public void forceReconnectLeavesWifiAndSyncOffWhenTheUserTurnedThemOff() {
        MainActivity activity = MainActivityTest.launch();
        activity.findViewById(R.id.force_reconnect_button).performClick();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);

        wifi.setWifiEnabled(false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED));
        ContentResolver.setMasterSyncAutomatically(false);
        activity.findViewById(R.id.force_reconnect_button).performClick();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void resetServiceResetsAndStopsItself() {
        ServiceController<ServiceReset> service = Robolectric.buildService(ServiceReset.class).create().startCommand(0, 1);
        assertNetworkIsReset(() -> assertTrue(shadowOf(service.get()).isStoppedBySelf()));
    }

    @Test
    public void resetServiceLeavesWifiAndSyncAloneWhenSettingsSaySo() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_data_sync", false).putBoolean("key_reconnect_wifi", false).commit();
        Robolectric.buildService(ServiceReset.class).create().startCommand(0, 1);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_data_sync", true).commit();
        ContentResolver.setMasterSyncAutomatically(false);
        Robolectric.buildService(ServiceReset.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void automateSwitchesScheduleAndCancelTheAlarms() {
        MainActivity activity = MainActivityTest.launch();
        SwitchCompat automate = activity.findViewById(R.id.automate_button);
        SwitchCompat smart = activity.findViewById(R.id.automate_smart);
        SwitchCompat periodic = activity.findViewById(R.id.automate_periodic_button);

        automate.performClick();
        assertTrue(smart.isChecked());
        assertEquals(TimeUnit.MINUTES.toMillis(10), alarmFor(AlarmSmart.class).interval);
        assertNull(alarmFor(AlarmTime.class));
        String service;
        do service = nextStartedService(); while (service != null && !service.equals(SmartService.class.getName()));
        assertEquals(SmartService.class.getName(), service);

        periodic.performClick();
        assertEquals(SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(1440), alarmFor(AlarmTime.class).triggerAtTime);

        smart.performClick();
        assertNull(alarmFor(AlarmSmart.class));
        assertTrue(automate.isChecked());

        automate.performClick();
        assertFalse(periodic.isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void periodicAlarmReschedulesItselfAndResets() {
        MainActivityTest.prefs().edit().putBoolean(MainActivity.AUTO_ONOFF, true)
                .putBoolean(MainActivity.AUTO_ONOFF_PERIODIC, true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_periodic_interval", "30").commit();
        Utils.StartAuto(app);
        ScheduledAlarm first = alarmFor(AlarmTime.class);

        SystemClock.setCurrentTimeMillis(first.triggerAtTime);
        alarms.fireAlarm(first);
        ShadowLooper.idleMainLooper();

        assertEquals(first.triggerAtTime + TimeUnit.MINUTES.toMillis(30), alarmFor(AlarmTime.class).triggerAtTime, 1000);
        assertEquals(ServiceReset.class.getName(), nextStartedService());
    }

    @Test
    public void smartAlarmStartsSmartServiceOnlyWhenItIsNotRunning() {
        new AlarmSmart().onReceive(app, new Intent());
        assertEquals(SmartService.class.getName(), nextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SmartService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        new AlarmSmart().onReceive(app, new Intent());
        assertNull(nextStartedService());
    }

    @Test
    public void smartServiceTriggersAResetAMinuteAfterServiceIsLost() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        ServiceController<SmartService> service = Robolectric.buildService(SmartService.class).create();
        ServiceState state = new ServiceState();

        state.setStateOutOfService();
        shadowOf(telephony).setServiceState(state);
        ScheduledAlarm trigger = alarmFor(AlarmSmartTrigger.class);
        assertEquals(SystemClock.elapsedRealtime() + 60000, trigger.triggerAtTime);

        state.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(state);
        assertNull(alarmFor(AlarmSmartTrigger.class));

        // airplane mode: no reset is due
        state.setStateOutOfService();
        shadowOf(telephony).setServiceState(state);
        state.setState(ServiceState.STATE_POWER_OFF);
        shadowOf(telephony).setServiceState(state);
        assertNull(alarmFor(AlarmSmartTrigger.class));

        state.setStateOutOfService();
        shadowOf(telephony).setServiceState(state);
        alarms.fireAlarm(alarmFor(AlarmSmartTrigger.class));
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceReset.class.getName(), nextStartedService());

        service.destroy();
        state.setStateOutOfService();
        Utils.StopTrigSmart(app);
        shadowOf(telephony).setServiceState(state);
        assertNull(alarmFor(AlarmSmartTrigger.class));
    }

    @Test
    public void widgetBoostResetsWhenPurchasedAndOpensTheAppOtherwise() {
        Intent boost = new Intent("com.melvitix.wheresmysignal.intent.action.BOOST").setPackage(app.getPackageName());
        app.sendBroadcast(boost);
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceReset.class.getName(), nextStartedService());

        MainActivityTest.prefs().edit().putBoolean(MainActivity.PURCHASED_PRO, false).commit();
        app.sendBroadcast(boost);
        ShadowLooper.idleMainLooper();
        assertNull(nextStartedService());
        assertEquals(MainActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivityTest.prefs().getBoolean(MainActivity.SHOW_PRO, false));
    }

    @Test
    public void reminderIsScheduledOnStopWhenNotPurchasedAndPostsOneNotification() {
        MainActivity activity = MainActivityTest.launch();
        MainActivityTest.prefs().edit().putBoolean(MainActivity.PURCHASED_PRO, false).commit();
        activity.onStop();
        ScheduledAlarm reminder = alarmFor(AlarmNotif.class);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(reminder.triggerAtTime - SystemClock.elapsedRealtime());
        assertTrue(minutes >= 4 && minutes < 30);

        alarms.fireAlarm(reminder);
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceNotif.class.getName(), nextStartedService());
        ServiceController<ServiceNotif> service = Robolectric.buildService(ServiceNotif.class).create().startCommand(0, 1);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
