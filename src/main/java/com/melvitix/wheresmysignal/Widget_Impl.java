/*
 * App widget provider that gives the boost button of allwidget_layout a broadcast PendingIntent
 * carrying the BOOST action and pushes the views to every instance of this widget. Its two static
 * helpers let Widget_Receiver rebuild and push the same views after each click.
 */
package com.melvitix.wheresmysignal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget_Impl extends AppWidgetProvider  {
	
	@Override
	public void onUpdate( Context context, AppWidgetManager manager, int[] appWidgetIds ) {
		
		RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.allwidget_layout );
		
        views.setOnClickPendingIntent(R.id.widget_button_boost, buildButtonPendingIntent( R.id.widget_button_boost, context));
        
        pushWidgetUpdate(context, views);
	}
	
	/**
	 * Only widget_button_boost gets an action; any other id yields an action-less Intent. With
	 * request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent and refresh
	 * its Intent.
	 */
	public static PendingIntent buildButtonPendingIntent( int viewId, Context con ) {
		
		Intent intent = new Intent();
		
		switch( viewId ) {
		
			case R.id.widget_button_boost:
				intent.setAction( "com.melvitix.wheresmysignal.intent.action.BOOST");
				 
				break;
				
			default:
				break;
							
		}
		
		return PendingIntent.getBroadcast( con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
	}
	
	public static void pushWidgetUpdate( Context con, RemoteViews views ) {
		
		final ComponentName myWidget = new ComponentName( con, Widget_Impl.class );
		
		final AppWidgetManager manager = AppWidgetManager.getInstance( con );
		
		manager.updateAppWidget( myWidget, views );
		
	}
	
	

}
