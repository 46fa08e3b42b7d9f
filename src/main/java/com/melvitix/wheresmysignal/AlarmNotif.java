package com.melvitix.wheresmysignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the alarm that Utils.startNotif sets: posts the reminder through ServiceNotif.
public class AlarmNotif extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {

		context.startService( new Intent( context, ServiceNotif.class ) );
	}
}
