/*
 * Handles the widget's BOOST broadcast: depending on a stored flag it either records a second flag
 * and opens MainActivity or starts ServiceReset, while any other action just opens MainActivity.
 * Both paths then re-attach the button's click PendingIntent through Widget_Impl so the widget
 * stays clickable.
 */
package com.melvitix.wheresmysignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class Widget_Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) { 

		if ( intent.getAction().equals("com.melvitix.wheresmysignal.intent.action.BOOST") ) {
			
        	final SharedPreferences prefs = context.getSharedPreferences( "prf_654hfg",  0);
        	
            // A missing key reads as true, so until something stores false, a click takes the
            // ServiceReset path.
            final boolean first = prefs.getBoolean( "prf_priuvn", true);
	            
	            if ( !first )
	            {
				  	  
				   // commit writes synchronously, so the value is stored before startActivity
				   // below runs.
				   prefs.edit().putBoolean( "prf_pruytrnv87", true ).commit();
	              
		           	// --------------- spawn MainActivity
				  			    
				final 
				Intent activity2 = new Intent( context, MainActivity.class);
		           
				// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
				// drops activities above an existing MainActivity.
				activity2.addFlags(  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
				   	           
				context.startActivity(activity2);
	            }
	            else 
	            {
	            
		        	Intent i = new  Intent( context, ServiceReset.class );
	        	 
		        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	
		        	context.startService( i  );
	            
	            }
	             	
            updateWidgetButtonListener(context);

		}
		
		
		else
		{
			  	  
			// --------------- spawn MainActivity
			  			    
			final 
			Intent activity2 = new Intent( context, MainActivity.class);
	           
			activity2.addFlags(  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			   	           
			context.startActivity(activity2);
        	
		updateWidgetButtonListener(context);
		
		}

	}

	private void updateWidgetButtonListener( Context content ) {
		
		RemoteViews views = new RemoteViews( content.getPackageName(), R.layout.allwidget_layout );
		
		views.setOnClickPendingIntent( R.id.widget_button_boost, Widget_Impl.buildButtonPendingIntent( R.id.widget_button_boost, content ) );
		
		Widget_Impl.pushWidgetUpdate( content.getApplicationContext(), views );
		
		
	}
}
