package com.melvitix.wheresmysignal;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MainApplication extends Application {

	private Tracker mTracker;

	// The app's analytics tracker, created once; consent is the user's "data_pref",
	// and without it analytics is opted out for the whole app.
	synchronized public Tracker getDefaultTracker(boolean consent) {

		final GoogleAnalytics analytics = GoogleAnalytics.getInstance( this );

		analytics.setAppOptOut( !consent );

		if ( mTracker == null ) mTracker = analytics.newTracker( R.xml.global_tracker );

		return mTracker;
	}
}
