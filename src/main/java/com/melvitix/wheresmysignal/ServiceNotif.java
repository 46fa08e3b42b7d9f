package com.melvitix.wheresmysignal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

// Started by AlarmNotif: posts one notification that opens MainActivity, then stops itself.
public class ServiceNotif extends Service {

	static final int NOTIFICATION_ID = 2;

	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {

		final PendingIntent open = PendingIntent.getActivity( this, 0, new Intent( this, MainActivity.class ), 0 );

		final NotificationCompat.Builder builder = new NotificationCompat.Builder( this )
				.setSmallIcon( R.mipmap.ic_launcher )
				.setContentTitle( getString( R.string.app_name ) )
				.setContentIntent( open )
				.setAutoCancel( true );

		( (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE ) ).notify( NOTIFICATION_ID, builder.build() );

		stopSelf();

		return START_NOT_STICKY;
	}
}
