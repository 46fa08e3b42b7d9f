package com.melvitix.wheresmysignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    // Launches MainActivity as a user who has already seen the first-launch about dialog.
    static MainActivity launch() {
        prefs().edit().putBoolean("first_about_shown", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static CharSequence text(Object view) {
        return ((TextView) view).getText();
    }

    static boolean drizzleStarted() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Drizzle")) if (item.msg.startsWith("started")) return true;
        return false;
    }

    @Test
    public void startsWithTheManualAndAutomateTabsOnly() {
        TabLayout tabs = launch().findViewById(R.id.tabs);

        // onCreate marks Pro as purchased, so the Pro tab is left out
        assertEquals(2, tabs.getTabCount());
        assertEquals("Manual", tabs.getTabAt(0).getText());
        assertEquals("Automate", tabs.getTabAt(1).getText());
        assertTrue(prefs().getBoolean(MainActivity.PURCHASED_PRO, false));
    }

    @Test
    public void manualTabShowsTheProviderAndTheNetworkHealth() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperatorName("Carrier One");
        MainActivity activity = launch();
        assertEquals("Carrier One", text(activity.findViewById(R.id.info_provider_summary)));
        assertEquals("NORMAL", text(activity.findViewById(R.id.info_network_health_summary)));

        // GSM at -75 dBm: asu 19
        shadowOf(telephony).setSignalStrength(signal(new CellSignalStrengthGsm(-75, 0, 0), new CellSignalStrengthCdma()));
        assertEquals("STRONG", text(activity.findViewById(R.id.info_network_health_summary)));
        // GSM at -103 dBm: asu 5
        shadowOf(telephony).setSignalStrength(signal(new CellSignalStrengthGsm(-103, 0, 0), new CellSignalStrengthCdma()));
        assertEquals("NORMAL", text(activity.findViewById(R.id.info_network_health_summary)));
        // GSM at -107 dBm: asu 3
        shadowOf(telephony).setSignalStrength(signal(new CellSignalStrengthGsm(-107, 0, 0), new CellSignalStrengthCdma()));
        assertEquals("WEAK", text(activity.findViewById(R.id.info_network_health_summary)));
        // CDMA: -99 dBm is level 1, Ec/Io -100 is level 3, the lower one counts
        shadowOf(telephony).setSignalStrength(signal(new CellSignalStrengthGsm(), new CellSignalStrengthCdma(-99, -100, -120, -160, -1)));
        assertEquals("WEAK", text(activity.findViewById(R.id.info_network_health_summary)));
    }

    @Test
    public void networkHealthKeepsUpdatingAfterTheAppComesBackToTheForeground() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        prefs().edit().putBoolean("first_about_shown", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().restart().start().resume();

        shadowOf(telephony).setSignalStrength(signal(new CellSignalStrengthGsm(-75, 0, 0), new CellSignalStrengthCdma()));
        assertEquals("STRONG", text(controller.get().findViewById(R.id.info_network_health_summary)));
    }

    static SignalStrength signal(CellSignalStrengthGsm gsm, CellSignalStrengthCdma cdma) {
        return new SignalStrength(cdma, gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    @Test
    public void firstLaunchAsksForDataConsentOnceAndHonoursIt() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(drizzleStarted());
        assertFalse(GoogleAnalytics.getInstance(first).getAppOptOut());

        CheckBox consent = about.findViewById(R.id.checkbox_data);
        assertTrue(consent.isChecked());
        consent.performClick();
        assertFalse(prefs().getBoolean("data_pref", true));

        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(about, ShadowDialog.getLatestDialog());
        assertFalse(drizzleStarted());
        assertTrue(GoogleAnalytics.getInstance(first).getAppOptOut());
    }

    @Test
    public void menuRatesAndShowsAbout() {
        MainActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Intent store = shadowOf(activity).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.melvitix.wheresmysignal", store.getDataString());
        assertTrue(prefs().getBoolean(MainActivity.HAS_RATED, false));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_data));
    }

    @Test
    public void ratePopupShowsOnTheSeventhLaunchOfTwelveUnlessRated() {
        prefs().edit().putLong(MainActivity.NO_OF_LAUNCHES, 5).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        launch();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Do you like Where's My Signal? Please rate it.", text(rate.findViewById(android.R.id.message)));
        assertEquals(8, prefs().getLong(MainActivity.NO_OF_LAUNCHES, 0));

        prefs().edit().putLong(MainActivity.NO_OF_LAUNCHES, 18).putBoolean(MainActivity.HAS_RATED, true).commit();
        launch();
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksForASecondPressWithinThreeSeconds() {
        MainActivity activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    static void resetDexter() throws Exception {
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
    }

    @Test
    public void permanentlyDeniedPhoneStateIsNotAskedForAgain() throws Exception {
        resetDexter();
        MainActivity activity = launch();
        Intent request = shadowOf(activity).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        shadowOf(activity).clearNextStartedActivities();

        dexter.onRequestPermissionsResult(42, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPhoneStateWithRationaleShowsTheDialogWhoseCancelFinishes() throws Exception {
        resetDexter();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        prefs().edit().putBoolean("first_about_shown", true).commit();
        MainActivity activity = controller.setup().get();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());

        Robolectric.buildActivity(DexterActivity.class, request).setup();
        ShadowLooper.idleMainLooper();
        Dialog rationale = ShadowDialog.getLatestDialog();
                assertEquals("Permissions required!", text(rationale.findViewById(android.support.v7.appcompat.R.id.alertTitle)));

        ((android.support.v7.app.AlertDialog) rationale).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
