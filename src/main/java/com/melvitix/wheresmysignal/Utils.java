/*
 * Static helpers that schedule, cancel and stop the app's background work through AlarmManager and
 * started services, plus a radio setting done by reflection, a package check and a running-service
 * check. Each alarm is addressed by a broadcast PendingIntent built from an explicit Intent to one
 * receiver class with request code 0 and flags 0, so start and stop methods rebuild an equal
 * PendingIntent and cancel finds what was set. StartAuto reads the on/off flags, clears everything
 * through stopAuto and then re-arms the smart and periodic work; the stop methods cancel and stop
 * services three times over. Nearly every step sits in its own try with an empty catch, so
 * failures are silent and later steps still run.
 */
package com.melvitix.wheresmysignal;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@TargetApi(11)
public class Utils {
	
	// Below Lollipop: toggles the mobile radio through the hidden ConnectivityManager "setRadio" call.
	// Lollipop and later: sets the cell info list rate through the hidden ITelephony service.
	public static  void setRadioGingerplus(Context c,  boolean state)
	{

		if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{

		 try {
			 ConnectivityManager conman = (ConnectivityManager) c.getSystemService( android.content.Context.CONNECTIVITY_SERVICE) ;
   
			 // The runtime class of the manager is looked up by name so its field and methods can
			 // be reached by reflection.
			 Class<?> conmanClass = Class.forName(conman.getClass().getName()) ;
 
			 Field iConnectivityManagerField =
         conmanClass.getDeclaredField("mService")  ;
			 // setAccessible lifts the Java access check so a non-public field can be read.
			 iConnectivityManagerField.setAccessible(true) ;

			 Object iConnectivityManager = iConnectivityManagerField.get(conman) ;
			 Class<?> iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName()) ;

			 Method[] mid=iConnectivityManagerClass.getDeclaredMethods();

			 // Writes each declared method name of the connectivity service object to the log
			 // under the tag methods.
			 for(int i=0; i<mid.length; i++ ) { Log.d("methods", mid[i].getName()); }

			 // The lookup needs exactly an int and a boolean parameter; if that signature is
			 // absent, NoSuchMethodException is swallowed and nothing changes.
			 Method setRadiosMethod = iConnectivityManagerClass.getDeclaredMethod("setRadio", Integer.TYPE, Boolean.TYPE);
			 setRadiosMethod.setAccessible(true);

			 // The flag is inverted before the call: state true passes false and state false
			 // passes true, with 0 as the int argument.
			 setRadiosMethod.invoke(iConnectivityManager,  0,  !state);

		 }
		 catch (SecurityException | IllegalArgumentException | ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) { }
		}
		else
		{
			 try {
				 TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);


					Class tmClass2 = Class.forName(tm.getClass().getName()); 

					// getITelephony returns the telephony service object on which the rate method
					// is then looked up.
					Method mGetTeleImp = tmClass2.getDeclaredMethod("getITelephony");
					mGetTeleImp.setAccessible(true);

					Object iTelephonyService = mGetTeleImp.invoke(tm);

					Class tmClass3 = Class.forName(iTelephonyService.getClass().getName());

					Method mSetCellInfoListRate = tmClass3.getDeclaredMethod( "setCellInfoListRate", new Class[]{Integer.TYPE});

					mSetCellInfoListRate.setAccessible(true);

					// state false sets the rate to 0 and state true sets it to 10; any reflection
					// failure lands in the catches below and changes nothing.
					if (!state) mSetCellInfoListRate.invoke(iTelephonyService, 0);
					else  mSetCellInfoListRate.invoke(iTelephonyService, 10);
				 	} 
			 		catch (SecurityException se) { }
 
				 catch ( IllegalArgumentException | ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {

				 }



		}


	}

	/**
	 * Returns true only when the package manager gives info for pName; a missing package makes
	 * getPackageInfo throw, which is caught so the result stays false.
	 */
	public static boolean checkIfPackageInstalled( Context cont, String pName )
		{
		
		boolean pack_check = false;
		
		
		PackageManager packageManager = cont.getPackageManager();

		
		
        PackageInfo inf_a =null;

        try
        {
        	inf_a = packageManager.getPackageInfo( pName, 0);
        }
        catch (final Throwable e)
        {
        	
        }
        
        if (inf_a != null)  pack_check = true;
		
		return pack_check;
		
		}

	
	/**
	 * Cancels the smart repeating alarm three times, then runs stopAuto, which cancels it again
	 * and also stops the services and the periodic alarm.
	 */
	public static void MasterStopAutoService(Context cont)
	{




		try
		{
			
			Intent activate = new Intent( cont, AlarmSmart.class );
			
			// An explicit Intent to AlarmSmart with request code 0 gives a PendingIntent equal to
			// the one StartAuto registers, so cancel removes that alarm.
			final PendingIntent alarmIntent = PendingIntent.getBroadcast
					( 
					cont,
					0,
					activate,
					0
					);
					
			final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
		
			for (int i=0; i < 3; i++)
			{
			try { alarmManager.cancel(alarmIntent); }
			catch (final Exception e) { }
			
			}
			
			
		}
		catch (final Exception e) { }
		
		try { stopAuto(cont); } catch (final Exception e) { }
	
	
		
	}
	
	// MAIN StartAuto code in here...
	
	public static void StartAuto(Context cont){
		
		

		// One outer try wraps everything, so an exception not caught inside, such as from
		// startService, skips every later step.
		try {
 
 
		final SharedPreferences pref = cont.getSharedPreferences ( MainActivity.PREF_NAME , 0);
			
		final boolean isAutoOn = pref.getBoolean(MainActivity.AUTO_ONOFF , false );
	
		// While the master switch is off nothing is armed or stopped; existing alarms stay as they
		// are.
		if ( !isAutoOn ) return;
	
		// Clears smart and periodic alarms and services first, so a repeated call leaves no old
		// alarm or service behind.
		stopAuto(cont);
	
		if ( pref.getBoolean(MainActivity.AUTO_ONOFF_SMART, false )) 
		{
		
	
	
			// prevent re-queued autos
			
			
			try 
			{
			
				Intent activate = new Intent( cont, AlarmSmart.class );
				
				final PendingIntent alarmIntent = PendingIntent.getBroadcast( cont,
						0,
						activate,
						0
						);
						
				final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
			
			
				try { alarmManager.cancel(alarmIntent); }
				catch (final Exception e) { }
			
				// First fire 100 ms from now on the elapsed-time clock, then every 600000 ms, that
				// is 10 minutes, waking the device if it sleeps.
				try { alarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 100, 600000, alarmIntent); }
				catch (final Exception e) { }
			
			}
			catch (final Exception e) { }
		
		
			final Intent smartService = new Intent ( cont, SmartService.class );
			
			// Stopping before starting means the start below creates the service anew rather than
			// reaching an already running one.
			try { cont.stopService( smartService ); }
			catch (final Exception e) { }
		
			cont.startService( smartService );
			
		
			}
	
				// This check runs whether or not smart mode was set, so both alarms can be armed
				// together.
				if (!pref.getBoolean( MainActivity.AUTO_ONOFF_PERIODIC,  false))
					return;


			try
			{
			
			Intent activate = new Intent( cont, AlarmTime.class );
				
			final PendingIntent alarmIntent = PendingIntent.getBroadcast
				( 
				cont,
				0,
				activate,
				0
				);
		
			final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
		
			try { 
			
				final SharedPreferences prefPeriodic = PreferenceManager.getDefaultSharedPreferences(cont);
					

				// The interval is stored as a string of minutes, 1440 by default; a value that
				// does not parse throws, the catch below swallows it and no periodic alarm is set.
				final int periodic = Integer.parseInt(prefPeriodic.getString("key_periodic_interval", "1440"  ));

			
					try
					{
					alarmManager.cancel(alarmIntent);
					}
						catch ( final Exception e)  {}

	
					
					// One-shot alarm: 1440 minutes gives 60000 * 1440 = 86400000 ms, 24 hours from
					// now; the product is int arithmetic, exact only up to 35791 minutes.
					alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + (1000 * 60) * periodic, alarmIntent);
					
			} catch (final Exception e)  {}
	
			}
			catch( final Throwable e) { 
			
			}
			
		} catch (final Exception e) { }

	}


	/**
	 * Tears down the smart alarm with the AlarmSmart and SmartService services, waits 200 ms, then
	 * tears down the periodic AlarmTime alarm with the AlarmTime and ServiceReset services. Each
	 * cancel and stop has its own try so one failure does not skip the rest.
	 */
	public static void stopAuto(Context cont){

		try 
		{
		
 
 
		
		
		try
		{
		
						{
						


							Intent activate = new Intent( cont, AlarmSmart.class );
							
					final PendingIntent alarmIntent = PendingIntent.getBroadcast( cont,
							0,
							activate,
							0
							);
							
					final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
				
					for (int i=0; i < 3; i++)
					{
					try { alarmManager.cancel(alarmIntent); }
					catch (final Exception e) { }
					
					try { cont.stopService( new Intent ( cont, AlarmSmart.class ));		}
					catch ( final Exception e) { }

					try { cont.stopService( new Intent ( cont, SmartService.class )); }
					catch ( final Exception e) { }

					}
					}

		}
		catch ( final Exception e) {  }
		
		
		// Blocks the calling thread for 200 ms between the two teardown blocks.
		try { Thread.sleep(200); } catch ( final Exception e) {}
		
		
		
		try
		{
		
		
		Intent activate = new Intent( cont, AlarmTime.class );
			
		final PendingIntent alarmIntent = PendingIntent.getBroadcast
			( 
			cont,
			0,
			activate,
			0
			);
	
		final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
	
		for (int i=0; i < 3; i++)
		{
			try { alarmManager.cancel(alarmIntent); }
			catch (final Exception e) { }
			
			
			try { cont.stopService( new Intent ( cont, AlarmTime.class ));		}
			catch ( final Exception e) { }
					
			try {
			cont.stopService( new Intent ( cont, ServiceReset.class ));
			} catch (final Exception e) {  }
		}
		
		}
		catch(final Exception e) {  }
		
		} catch (final Exception e) { }

		
	}
 

	/**
	 * Performs only the smart half of stopAuto, including the 200 ms wait, leaving the periodic
	 * alarm armed.
	 */
	public static void stopAutoSmart(Context cont)
	{
		try
		{
 
			try {
 
 					Intent activate = new Intent(cont, AlarmSmart.class);
				
					final PendingIntent alarmIntent = PendingIntent.getBroadcast(cont,
							0,
							activate,
							0
							);
							
					final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
				
					for (int i=0; i < 3; i++)
					{
					try { alarmManager.cancel(alarmIntent); }
					catch (final Exception e) { }
					
					try { cont.stopService( new Intent ( cont, AlarmSmart.class ));		}
					catch ( final Exception e) { }
					
					try { cont.stopService( new Intent ( cont, SmartService.class )); }
					catch ( final Exception e) { }
					
					}
					}
				catch ( final Exception e) {  }
				
				try {  Thread.sleep(200); }
				catch( final Exception e){}
 

		}
		catch( final Exception e)
		{	}
	}
	
	
	
	/**
	 * Performs only the periodic half of stopAuto, with no wait, leaving the smart alarm and
	 * SmartService alone.
	 */
	public static void stopAutoPeriodic(Context cont)
	{
		
		try 
		{
 
		
		
		try
		{
		
		
		Intent activate = new Intent( cont, AlarmTime.class );
			
		final PendingIntent alarmIntent = PendingIntent.getBroadcast
			( 
			cont,
			0,
			activate,
			0
			);
	
		final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
	
		for (int i=0; i < 3; i++)
		{
			try { alarmManager.cancel(alarmIntent); }
			catch (final Exception e) { }
			
			
			try { cont.stopService( new Intent ( cont, AlarmTime.class ));		}
			catch ( final Exception e) { }
					
			try { cont.stopService( new Intent ( cont, ServiceReset.class )); }
			catch ( final Exception e) { }
			
		}
		
		}
		catch(final Exception e) {  }
		
		} catch (final Exception e) { }
		
	}
	

	/**
	 * Cancels the AlarmNotif alarm set by startNotif, rebuilt with the same Intent and request
	 * code so cancel matches, and stops the AlarmNotif and ServiceNotif services, three times
	 * over.
	 */
	public static void stopNotif(Context cont)
	{
		
		try 
		{
 
		
		
		try
		{
		
		
		Intent activate = new Intent( cont, AlarmNotif.class );
			
		final PendingIntent alarmIntent = PendingIntent.getBroadcast
			( 
			cont,
			0,
			activate,
			0
			);
 
	
		final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
	
		for (int i=0; i < 3; i++)
		{
			try { alarmManager.cancel(alarmIntent); }
			catch (final Exception e) { }
			
			
			try { cont.stopService( new Intent ( cont, AlarmNotif.class ));		}
			catch ( final Exception e) { }
					
	  
			try { cont.stopService( new Intent ( cont, ServiceNotif.class )); }
			catch ( final Exception e) { }
	  
		}
		
		}
		catch(final Exception e) {  }
		
		} catch (final Exception e) { }
		
	}
	
	
	
	/**
	 * Replaces any pending notification alarm with a one-shot alarm firing interval minutes from
	 * now.
	 */
	public static void startNotif(Context cont, int interval)
	
	{
	
		

		try
		{	
		Intent activate = new Intent( cont, AlarmNotif.class );
		
		
			
		final PendingIntent alarmIntent = PendingIntent.getBroadcast( cont, 0, activate, 0 );
			
				
		final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
		
				
		try
		{
				
				alarmManager.cancel(alarmIntent);
				
		}
		catch( final Exception LE) { }

			
			try
			{
				// Computed in int before widening to long: interval 30 gives 1800000 ms, and
				// values above 35791 exceed the int range.
				long millis = ( 1000 * 60 * interval);
				
				alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, 
								SystemClock.elapsedRealtime() + millis, 
								alarmIntent);
				
			}
			catch( final Exception NE) {}
			
			
		}
		catch( final Throwable QE) { }
		
	}
	
	
	/**
	 * Only delegates, so every flag check and the teardown happen inside StartAuto.
	 */
	public static void  MasterStartAuto(Context cont)
	{
		
		StartAuto( cont );
		
	}
	
	
	// THIS is used to trigger SmartTrigger

	public static void StartTrigSmartNew(Context cont, long smartSignals)
	{
		
		// smartSignals is the delay in milliseconds until AlarmSmartTrigger fires once;
		// StopTrigSmart runs first so no earlier trigger alarm or service remains.
		try
		{
		StopTrigSmart(cont);

		
		Intent smartStart = new Intent( cont, AlarmSmartTrigger.class );
		
		
			
		final PendingIntent alarmIntent = PendingIntent.getBroadcast
				( 
				cont,
				0,
				smartStart,
				0
				);
		
				
		final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
		
			
			try { alarmManager.cancel(alarmIntent); }
			catch (final Exception e) { }
		
		
			try
			{
				// A delay of 0 or less puts the time at or before now, so the alarm fires at once.
				alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP,
								SystemClock.elapsedRealtime() + (smartSignals), alarmIntent);
				
				
			}
			catch( final Exception e) { }
				
			
		}
		catch( final Exception e) 
		{	}
		
	}
	 
	
	/**
	 * Cancels the AlarmSmartTrigger alarm and stops a service of that class three times; the setup
	 * lines sit outside any try, so an error building the PendingIntent reaches the caller.
	 */
	public static void StopTrigSmart(Context cont) {
		
	
				Intent smartStart = new Intent(cont, AlarmSmartTrigger.class);

		
			
				final PendingIntent alarmIntent = PendingIntent.getBroadcast(cont, 0, smartStart, 0);
		
				
				final AlarmManager alarmManager =(AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
		

	
		for (int i=0; i < 3; i++)
		{
		try {alarmManager.cancel(alarmIntent);}
		catch (final Exception e){}
			
			
		try {cont.stopService( new Intent (cont, AlarmSmartTrigger.class ));		}
		catch (final Exception e){}
					
		}
						
	}


	/**
	 * serv must be a fully qualified class name such as com.melvitix.wheresmysignal.SmartService,
	 * since it is compared with each running service's class name; Integer.MAX_VALUE puts no cap
	 * on the list size.
	 */
	public static boolean isMyServiceRunning(final  Context c, final String serv) {
		
	    final ActivityManager manager = (ActivityManager) c.getSystemService( Context.ACTIVITY_SERVICE );

	    final List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices( Integer.MAX_VALUE );

	    for ( final ActivityManager.RunningServiceInfo service : services ) {
	        if ( serv.equals( service.service.getClassName() ))  return true;
	        
	    }
	    return false;
	}
	
}
