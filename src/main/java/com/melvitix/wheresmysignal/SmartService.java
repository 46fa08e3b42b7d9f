package com.melvitix.wheresmysignal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

// While it runs, a reset (AlarmSmartTrigger) is due one minute after the phone loses service,
// and is called off when service is back or the radio is turned off (airplane mode).
public class SmartService extends Service {

	static final long SMART_DELAY = 1000 * 60;

	private TelephonyManager mTelManager;

	private final PhoneStateListener mServiceListener = new PhoneStateListener() {
		@Override
		public void onServiceStateChanged( ServiceState serviceState ) {

			if ( serviceState.getState() == ServiceState.STATE_IN_SERVICE || serviceState.getState() == ServiceState.STATE_POWER_OFF )
				Utils.StopTrigSmart( SmartService.this );
			else
				Utils.StartTrigSmartNew( SmartService.this, SMART_DELAY );
		}
	};

	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mTelManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );

		mTelManager.listen( mServiceListener, PhoneStateListener.LISTEN_SERVICE_STATE );
	}

	@Override
	public void onDestroy() {

		try { mTelManager.listen( mServiceListener, PhoneStateListener.LISTEN_NONE ); }
		catch ( final Exception e ) { }

		super.onDestroy();
	}
}
