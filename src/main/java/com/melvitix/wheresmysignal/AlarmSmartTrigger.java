package com.melvitix.wheresmysignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the alarm that Utils.StartTrigSmartNew sets when the phone has lost service: resets the network.
public class AlarmSmartTrigger extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {

		context.startService( new Intent( context, ServiceReset.class ) );
	}
}
