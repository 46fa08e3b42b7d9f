package com.melvitix.wheresmysignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the 10-minute repeating alarm of smart mode: starts SmartService when it is not running.
public class AlarmSmart extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {

		if ( !Utils.isMyServiceRunning( context, SmartService.class.getName() ) )
			context.startService( new Intent( context, SmartService.class ) );
	}
}
