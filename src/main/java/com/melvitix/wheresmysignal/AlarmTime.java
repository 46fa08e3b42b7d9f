package com.melvitix.wheresmysignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the periodic alarm that Utils.StartAuto sets: schedules the next one, then resets the network.
public class AlarmTime extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {

		Utils.StartAuto( context );

		context.startService( new Intent( context, ServiceReset.class ) );
	}
}
