package com.melvitix.wheresmysignal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

// Resets the network as the Manual tab's button does: radio, master sync and Wi-Fi off,
// back on 9 s later, then the service stops itself.
public class ServiceReset extends Service {

	static final int NOTIFICATION_ID = 1;

	final Handler mHandler = new Handler();

	boolean wifiIsDisabled = false;
	boolean syncDisabled = false;

	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {

		toggleRadio( false );

		try {

			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );

			if ( pref.getBoolean( "key_data_sync", true ) && ContentResolver.getMasterSyncAutomatically() ) {
				ContentResolver.setMasterSyncAutomatically( false );
				syncDisabled = true;
			}

			if ( pref.getBoolean( "key_reconnect_wifi", true ) ) {

				final ConnectivityManager conMgr = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
				final NetworkInfo.State state = conMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI ).getState();

				if ( state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING ) {
					( (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE ) ).setWifiEnabled( false );
					wifiIsDisabled = true;
				}
			}
		} catch ( final Throwable e ) { }

		NotificationReset( this );

		mHandler.removeCallbacks( mToggleBack );
		mHandler.postDelayed( mToggleBack, 9000 );

		return START_NOT_STICKY;
	}

	private final Runnable mToggleBack = new Runnable() {
		@Override
		public void run() {

			toggleRadio( true );

			if ( wifiIsDisabled )
				( (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE ) ).setWifiEnabled( true );

			if ( syncDisabled )
				ContentResolver.setMasterSyncAutomatically( true );

			wifiIsDisabled = false;
			syncDisabled = false;

			stopSelf();
		}
	};

	private void toggleRadio( boolean state ) {
		try { Utils.setRadioGingerplus( this, state ); }
		catch ( final Exception e ) { }
	}

	// Tells the user that the network is being reset; a tap opens MainActivity.
	public static void NotificationReset( Context cont ) {

		final PendingIntent open = PendingIntent.getActivity( cont, 0, new Intent( cont, MainActivity.class ), 0 );

		final NotificationCompat.Builder builder = new NotificationCompat.Builder( cont )
				.setSmallIcon( R.mipmap.ic_launcher )
				.setContentTitle( cont.getString( R.string.app_name ) )
				.setContentText( cont.getString( R.string.force_reconnect_status ) )
				.setContentIntent( open )
				.setAutoCancel( true );

		final NotificationManager manager = (NotificationManager) cont.getSystemService( Context.NOTIFICATION_SERVICE );

		manager.notify( NOTIFICATION_ID, builder.build() );
	}
}
