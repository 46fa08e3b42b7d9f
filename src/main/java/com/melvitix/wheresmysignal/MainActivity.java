package com.melvitix.wheresmysignal;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusOneButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.selrotor.Drizzle;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    public static final String PREF_NAME = "prf_654hfg";
    public static final String FIRST_OPEN_TIME = "prf_fropf7";
    public static final String FIRST_LAUNCH_NOTIF = "prf_uy87fyu";
    public static final String NO_OF_LAUNCHES = "prf_nl986g";
    public static final String HAS_RATED = "prf_hrtd5h";
    // These are for automate options
    public static final String AUTO_ONOFF = "prf_75ghj";
    public static final String AUTO_ONOFF_PERIODIC = "prf_54fho";
    public static final String AUTO_ONOFF_SMART = "prf_0ht";
    //pro features
    public static final String SHOW_PRO = "prf_pruytrnv87";
    public static final String PURCHASED_PRO = "prf_priuvn";
    public static final String SALE_ON = "prf_slon76g";
    private AlertDialog alert;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    SharedPreferences shPref;
    IInAppBillingService mService;
    int tab_count = 3;

    public Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        shPref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        shPref.edit().putBoolean(PURCHASED_PRO, true)
                .commit();
        shPref.edit().putBoolean(SALE_ON, false)
                .commit();

        // store first use of the app
        if (shPref.getLong(FIRST_OPEN_TIME, 0) == 0)
            shPref.edit().putLong(FIRST_OPEN_TIME, System.currentTimeMillis())
                    .commit();

        // is the sale still on?

        if ((System.currentTimeMillis() - shPref.getLong(FIRST_OPEN_TIME, System.currentTimeMillis())) > 7200000)
            shPref.edit().putBoolean(SALE_ON, false)
                    .commit();

        // check for purchase
        boolean purchasedPro = shPref.getBoolean(PURCHASED_PRO, false);

        if (purchasedPro) {
            tab_count = 2;
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        shPref.edit().putLong(NO_OF_LAUNCHES, shPref.getLong(NO_OF_LAUNCHES, 0) + 1)
                .commit();

        if (!shPref.getBoolean("first_about_shown", false)) {
            showAbout(this, this);
            shPref.edit().putBoolean("first_about_shown", true).commit();
        }

        if (shPref.getBoolean("data_pref", true)) {
            try {
                Drizzle.start(this);
            } catch (Throwable e) {
            }
        }

        showPopups();

        // setup google analytics
        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker(shPref.getBoolean("data_pref", true));

        if (mTracker != null) {
            mTracker.setScreenName("MainActivity");
            if (shPref.getBoolean("data_pref", true))
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    public void showPermissionRationale(final PermissionToken token) {

        new AlertDialog.Builder(this).setTitle("Permissions required!").setMessage(getString(R.string.app_name) + " requires certain permissions to work. Please grant them for correct functionality.").setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                token.cancelPermissionRequest();

                finish();

            }

        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                token.continuePermissionRequest();

            }

        }).setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override

            public void onDismiss(DialogInterface dialog) {

                token.cancelPermissionRequest();

            }

        }).setCancelable(false).show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Dexter.withActivity(this).withPermissions(Manifest.permission.READ_PHONE_STATE).withListener(new SampleMultiplePermissionListener(this)).check();

        }

    }

    public class SampleMultiplePermissionListener implements MultiplePermissionsListener {

        private final MainActivity activity;

        public SampleMultiplePermissionListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override

        public void onPermissionsChecked(MultiplePermissionsReport report) {

            // if still denied check

            if (report.getDeniedPermissionResponses().size() > 0 && !report.isAnyPermissionPermanentlyDenied()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    Dexter.withActivity(MainActivity.this).withPermissions(Manifest.permission.READ_PHONE_STATE).withListener(new SampleMultiplePermissionListener(MainActivity.this)).check();

                }

            }

        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            activity.showPermissionRationale(token);
        }
    }

    public void showAbout(Context cont, Activity act) {
        String version = "\nVersion: ";
        try {
            version = version + cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            version = "";
        }
        String copyright = version + cont.getResources().getString(R.string.about_copyright);

        View checkBoxView = View.inflate(act, R.layout.chechbox_dialog, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox_data);
        TextView tv_privacy = (TextView) checkBoxView.findViewById(R.id.text_about_privacy);
        tv_privacy.setPaintFlags(tv_privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox.setChecked(shPref.getBoolean("data_pref", true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shPref.edit().putBoolean("data_pref", isChecked).commit();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.app_name);
        builder.setMessage(copyright).setView(checkBoxView).setCancelable(false).setPositiveButton(android.R.string.ok, null).show();
    }

    public void showPopups() {
        long m_numused = shPref.getLong(NO_OF_LAUNCHES, 0);
        boolean hasrated = shPref.getBoolean(HAS_RATED, false);

        if (m_numused % 12 == 7 && !hasrated) {
            rate();
            shPref.edit().putLong(NO_OF_LAUNCHES, shPref.getLong(NO_OF_LAUNCHES, 0) + 1)
                    .commit();
        }
    }

    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        boolean purchasedPro = shPref.getBoolean(PURCHASED_PRO, false);

        if (!purchasedPro)
            getMenuInflater().inflate(R.menu.menu_main2, menu);
        else
            getMenuInflater().inflate(R.menu.menu_main3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                Intent sett = new Intent(this, SettingsActivity.class);
                startActivity(sett);
                break;
            case R.id.action_rate:
                MainActivity.LaunchGP(this, this.getPackageName());
                shPref.edit().putBoolean(HAS_RATED, true)
                        .commit();
                break;
            case R.id.action_partner:
                break;
            case R.id.action_about:
                showAbout(this, this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Launches app at googleplay store.
    public static void LaunchGP(Context con, String packageName) {
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        try {
            Intent ratein = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            ratein.addFlags(flags);
            con.startActivity(ratein);
        } catch (Exception e) {
            try {
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName));
                browserIntent.addFlags(flags);
                con.startActivity(browserIntent);
            } catch (Throwable e1) {
                Toast.makeText(con.getApplicationContext(), "Rating not supported",
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    public static void toggleN(Context context, boolean enabled) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // try to use hidden functions to retry network connection.
            try {
                final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final Class conmanClass = Class.forName(conman.getClass().getName());
                final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                final Method setRadiosMethod = iConnectivityManagerClass.getDeclaredMethod("setRadio",
                        Integer.TYPE, Boolean.TYPE);
                setRadiosMethod.setAccessible(true);
                setRadiosMethod.invoke(iConnectivityManager, 0, !enabled);
            } catch (SecurityException | IllegalArgumentException | ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            }
        } else {
            try {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    Class c = Class.forName(tm.getClass().getName());
                    Method m = c.getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
                    c = Class.forName(telephonyService.getClass().getName()); // Get its class
                    m = c.getDeclaredMethod("setCellInfoListRate", int.class); // Get the setCellInfoListRate(int) method
                    m.setAccessible(true); // Make it accessible

                    if (!enabled)
                        m.invoke(telephonyService, 0);
                    else
                        m.invoke(telephonyService, 10);

                } catch (SecurityException e) {
                }
            } catch (IllegalArgumentException | ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            }
        }
    }

    private void rate() {
        try {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(
                            R.string.rate_sum)
                    .setPositiveButton(R.string.action_rate_app,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    shPref.edit().putBoolean(HAS_RATED, true)
                                            .commit();
                                    // then send to play store
                                    LaunchGP(MainActivity.this,MainActivity.this.getPackageName());
                                }
                            })
                    .setNegativeButton(R.string.button_later, null).show();
        } catch (Exception e) {
        }
    }

    static Handler mHandler = new Handler();
    final Runnable run_exit = new Runnable() {
        @Override
        public void run() {
            mUseBackKey = true;
        }
    };
    boolean mUseBackKey = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mUseBackKey) {
            Toast.makeText(this, getResources().getString(R.string.exit_toast),
                    Toast.LENGTH_SHORT).show();
            mUseBackKey = false;
            mHandler.postDelayed(run_exit, 3000);
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && !mUseBackKey) {
            finish();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onStop() {
        super.onStop();
        boolean purchasedPro = shPref.getBoolean(PURCHASED_PRO, false);
        try {
            if (!purchasedPro) {
                Random r = new Random();
                int interval = r.nextInt(720) + 720;
                if (shPref.getBoolean(FIRST_LAUNCH_NOTIF, true)) {
                    shPref.edit().putBoolean(FIRST_LAUNCH_NOTIF, false)
                            .commit();
                    interval = r.nextInt(26) + 4;
                    Utils.startNotif(this, interval);
                } else if (!shPref.getBoolean(SALE_ON, true)) {
                    Utils.startNotif(this, interval);
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    // This is just a simple alert window
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    public static class Fragment_3 extends Fragment {

        SharedPreferences shPref;
        View rootView;
        MainActivity act;
        TextView tv_ends;

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public Fragment_3() {
        }

        public static Fragment_3 newInstance(int sectionNumber) {
            Fragment_3 fragment = new Fragment_3();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_3, container,
                    false);
            act = (MainActivity) getActivity();
            shPref = act.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            TextView view = (TextView) rootView.findViewById(R.id.pro_sale_button);
            CardView cv_sale = (CardView) rootView.findViewById(R.id.pro_sale_cardlayout);
            CardView cv_button = (CardView) rootView.findViewById(R.id.pro_button_cardlayout);


            cv_sale.setVisibility(View.GONE);
            cv_button.setVisibility(View.GONE);


            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        Runnable updateEnds = new Runnable() {
            @Override
            public void run() {
                if (shPref.getBoolean(SALE_ON, true)) {
                    if (tv_ends != null) {

                        long duration = System.currentTimeMillis() - shPref.getLong(FIRST_OPEN_TIME, System.currentTimeMillis());
                        // seconds left of the 2 hour sale
                        duration = (7200000 - duration) / 1000;
                        tv_ends.setText(String.format("%02d:%02d:%02d",
                                duration / 3600,
                                (duration % 3600) / 60,
                                (duration % 60)));


                        if (duration > 7200000)
                            shPref.edit().putBoolean(SALE_ON, false)
                                    .commit();

                        mHandler.postDelayed(updateEnds, 1000);
                    }
                } else {
                    mHandler.removeCallbacks(updateEnds);
                }
            }
        };

        @Override
        public void onResume() {
            super.onResume();

        }

    }

    public static class Fragment_2 extends Fragment {

        SwitchCompat sw_automate;
        SwitchCompat sw_smart;
        SwitchCompat sw_periodic;

        SharedPreferences shPref;
        TextView tv_periodic_summary;
        MainActivity act;
        PlusOneButton mPlusOneButton;
        View rootView;

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private final static int PLUS_ONE_REQUEST_CODE = 0;

        public Fragment_2() {
        }

        public static Fragment_2 newInstance(int sectionNumber) {
            Fragment_2 fragment = new Fragment_2();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            try {
                rootView = inflater.inflate(R.layout.fragment_2, container,
                        false);
            } catch (InflateException e) {
                rootView = inflater.inflate(R.layout.fragment_2_without_gplus, container,
                        false);
            }

            act = (MainActivity) getActivity();

            shPref = act.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

            sw_automate = (SwitchCompat) rootView.findViewById(R.id.automate_button);
            sw_smart = (SwitchCompat) rootView.findViewById(R.id.automate_smart);
            sw_periodic = (SwitchCompat) rootView.findViewById(R.id.automate_periodic_button);
            mPlusOneButton = (PlusOneButton) rootView.findViewById(R.id.plus_one_button);

            sw_automate.setChecked(shPref.getBoolean(AUTO_ONOFF, false));
            sw_smart.setChecked(shPref.getBoolean(AUTO_ONOFF_SMART, false));
            sw_periodic.setChecked(shPref.getBoolean(AUTO_ONOFF_PERIODIC, false));

            sw_automate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                    shPref.edit().putBoolean(AUTO_ONOFF_SMART, isChecked).commit();
                    if (shPref.getBoolean(AUTO_ONOFF, false)) {
                        sw_smart.setChecked(true);
                        Utils.MasterStartAuto(act.getApplicationContext());
                    } else {
                        sw_smart.setChecked(false);
                        sw_periodic.setChecked(false);
                        //force stop the service
                        Utils.MasterStopAutoService(act.getApplicationContext());
                    }
                }

            });

            sw_smart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    shPref.edit().putBoolean(AUTO_ONOFF_SMART, isChecked).commit();
                    if (shPref.getBoolean(AUTO_ONOFF_SMART, false)) {
                        shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                        sw_automate.setChecked(true);
                        Utils.StartAuto(act.getApplicationContext());
                    } else {
                        Utils.stopAutoSmart(act.getApplicationContext());
                        // only uncheck if periodic is also inactive
                        if (!shPref.getBoolean(AUTO_ONOFF_PERIODIC, false)) {
                            shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                            sw_automate.setChecked(false);
                        }
                    }
                }

            });

            sw_periodic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    shPref.edit().putBoolean(AUTO_ONOFF_PERIODIC, isChecked).commit();
                    if (shPref.getBoolean(AUTO_ONOFF_PERIODIC, false)) {
                        boolean needToUnCheckSmart = false;
                        if (!shPref.getBoolean(AUTO_ONOFF_SMART, false))
                            needToUnCheckSmart = true;
                        shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                        sw_automate.setChecked(true);
                        if (needToUnCheckSmart) {
                            sw_smart.setChecked(false);
                            shPref.edit().putBoolean(AUTO_ONOFF_SMART, false).commit();
                        }
                        Utils.StartAuto(act.getApplicationContext());
                    } else {
                        Utils.stopAutoPeriodic(act.getApplicationContext());
                        // only uncheck if smart is also inactive
                        if (!shPref.getBoolean(AUTO_ONOFF_SMART, false)) {
                            shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                            sw_automate.setChecked(false);
                        }
                    }
                }

            });

            tv_periodic_summary = (TextView) rootView.findViewById(R.id.automate_periodic_summary);
            int interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(act).getString("key_periodic_interval", "1440"));
            if (interval > 60) {
                interval /= 60;
                tv_periodic_summary.setText(act.getResources().getString(R.string.automate_periodic_force_connect_summary_hours, interval));
            } else {
                tv_periodic_summary.setText(act.getResources().getString(R.string.automate_periodic_force_connect_summary_minutes, interval));
            }

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            int interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(act).getString("key_periodic_interval", "1440"));
            if (interval > 60) {
                interval /= 60;
                tv_periodic_summary.setText(act.getResources().getString(R.string.automate_periodic_force_connect_summary_hours, interval));
            } else {
                tv_periodic_summary.setText(act.getResources().getString(R.string.automate_periodic_force_connect_summary_minutes, interval));
            }

            // Refresh the state of the +1 button each time the activity receives focus.
            String mUrlToPlusOne = "https://play.google.com/store/apps/details?id=" + act.getPackageName();

            if (mPlusOneButton != null) {
                try {
                    mPlusOneButton.initialize(mUrlToPlusOne, PLUS_ONE_REQUEST_CODE);
                } catch (Throwable e) {

                }
            }
        }

    }

    public static class Fragment_1 extends Fragment {

        MainActivity act;
        ScrollView scv;
        Button netRecon;
        SharedPreferences shPref;
        TextView health;
        String healtStr = "NORMAL";
        TextView provider;
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        View rootView;
        PhoneStateListener mSignalListener;
        private TelephonyManager mTelManager;

        public Fragment_1() {
        }

        public static Fragment_1 newInstance(int sectionNumber) {
            Fragment_1 fragment = new Fragment_1();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            act = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_1, container, false);
            shPref = act.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

            mSignalListener = new AndroidPhoneStateListener();
            mTelManager = (TelephonyManager) act
                    .getSystemService(Context.TELEPHONY_SERVICE);
            scv = (ScrollView) rootView.findViewById(R.id.scrollView_1);
            netRecon = (Button) rootView
                    .findViewById(R.id.force_reconnect_button);
            health = (TextView) rootView.findViewById(R.id.info_network_health_summary);
            provider = (TextView) rootView.findViewById(R.id.info_provider_summary);
            String ntProvider = getNetworkName(act);

            if (ntProvider !=null &&ntProvider.length() > 1) {
                provider.setText(ntProvider);
            }
            health.setText(healtStr);

            netRecon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Refresh(act);
                    snackBar = Snackbar.make(view, getResources().getString(
                            R.string.force_reconnect_status), Snackbar.LENGTH_INDEFINITE).setAction("Action", null);
                    snackBar.show();
                }
            });


            mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            return rootView;
        }

        public class AndroidPhoneStateListener extends PhoneStateListener {
            public int signalStrengthValue;

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                try {
                    super.onSignalStrengthsChanged(signalStrength);
                    String ntProvider = getNetworkName(act);

                    if (ntProvider !=null && ntProvider.length() > 1) {
                        provider.setText(ntProvider);
                    }
                    int asu = 2;
                    if (signalStrength.isGsm()) {
                        signalStrengthValue = signalStrength.getGsmSignalStrength();
                        if (signalStrengthValue != 99) {
                            asu = signalStrength.getGsmSignalStrength();
                            if (asu <= 2 || asu == 99) asu = 0;
                            else if (asu >= 12) asu = 4;
                            else if (asu >= 8) asu = 3;
                            else if (asu >= 5) asu = 2;
                            else asu = 1;
                        }
                    } else {
                        int cdmaDbm = signalStrength.getCdmaDbm();
                        int cdmaEcio = signalStrength.getCdmaEcio();
                        if (cdmaDbm >= -95 || cdmaEcio >= -130) {
                            int levelDbm;
                            int levelEcio;
                            int cdmaIconLevel;
                            cdmaDbm = signalStrength.getCdmaDbm();
                            cdmaEcio = signalStrength.getCdmaEcio();

                            if (cdmaDbm >= -75) levelDbm = 4;
                            else if (cdmaDbm >= -85) levelDbm = 3;
                            else if (cdmaDbm >= -95) levelDbm = 2;
                            else if (cdmaDbm >= -100) levelDbm = 1;
                            else levelDbm = 0;

                            // Ec/Io are in dB*10
                            if (cdmaEcio >= -90) levelEcio = 4;
                            else if (cdmaEcio >= -110) levelEcio = 3;
                            else if (cdmaEcio >= -130) levelEcio = 2;
                            else if (cdmaEcio >= -150) levelEcio = 1;
                            else levelEcio = 0;

                            cdmaIconLevel = (levelDbm < levelEcio) ? levelDbm : levelEcio;
                            asu = cdmaIconLevel;
                        }
                    }
                    switch (asu) {
                        case 0:
                        case 1:
                            health.setText(R.string.info_network_health_weak);
                            break;
                        case 2:
                            health.setText(R.string.info_network_health_normal);
                            break;
                        case 3:
                            health.setText(R.string.info_network_health_normal);
                            break;
                        default:
                            health.setText(R.string.info_network_health_strong);
                    }
                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        @Override
        public void onStop() {
            super.onStop();
            try {
                mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
            }
        }

        String getNetworkName(Context cont) {
            TelephonyManager manager = (TelephonyManager) cont
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String carrierName = manager.getNetworkOperatorName();

            return carrierName;
        }

        boolean wifiIsDisabled = false;
        boolean syncDisabled = false;

        public void Refresh(Context cont) {
            netRecon.setEnabled(false);
            toggleAero(act, 1);
            // toggle auto sync if enabled
            try {
                boolean sync = PreferenceManager
                        .getDefaultSharedPreferences(cont).getBoolean(
                                "key_data_sync", true);
                if (sync && ContentResolver.getMasterSyncAutomatically()) {
                    disableAutoSync();
                    syncDisabled = true;
                }

                boolean wiFi = PreferenceManager
                        .getDefaultSharedPreferences(cont).getBoolean(
                                "key_reconnect_wifi", true);
                if (wiFi) {
                    ConnectivityManager conMgr = (ConnectivityManager) cont
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                            .getState() == NetworkInfo.State.CONNECTED
                            || conMgr.getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
                            ) {
                        WifiManager wifiManager = (WifiManager) cont
                                .getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(false);
                        wifiIsDisabled = true;
                    }
                }
            } catch (Throwable e) {
            }

            MainActivity.mHandler.postDelayed(mToggleRef, 9000);
            ServiceReset.NotificationReset(this.act);
        }

        Snackbar snackBar;
        private Runnable mToggleRef = new Runnable() {
            @Override
            public void run() {
                Fragment_1.this.toggleAero(act, 0);
                if (wifiIsDisabled) {
                    WifiManager wifiManager = (WifiManager) act
                            .getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(true);
                }
                if (syncDisabled)
                    enableAutoSync();
                wifiIsDisabled = false;
                syncDisabled = false;

                MainActivity.mHandler.removeCallbacks(mToggleRef);
                if (netRecon != null)
                    netRecon.setEnabled(true);
                if (snackBar != null)
                    snackBar.dismiss();

                Toast.makeText(act,
                        R.string.please_wait, Toast.LENGTH_LONG)
                        .show();

            }
        };

        public void enableAutoSync() {
            ContentResolver.setMasterSyncAutomatically(true);
        }

        public void disableAutoSync() {
            ContentResolver.setMasterSyncAutomatically(false);
        }

        private void toggleAero(Context cont, int tog) {
            try {
                MainActivity.toggleN(cont, tog == 1);
            } catch (Exception e) {
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = Fragment_1.newInstance(position + 1);
                    break;
                case 1:
                    fragment = Fragment_2.newInstance(position + 1);
                    break;
                case 2:
                    fragment = Fragment_3.newInstance(position + 1);
                    break;
                default:
                    fragment = Fragment_1.newInstance(position + 1);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tab_count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.tab_manual);
                    break;
                case 1:
                    title = getResources().getString(R.string.tab_automate);
                    break;
                case 2:
                    title = getResources().getString(R.string.tab_pro);
                    break;
            }
            return title;
        }
    }


}
