package com.melvitix.wheresmysignal;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The settings that MainActivity, Fragment_2 and Utils read from the default shared preferences.
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		addPreferencesFromResource( R.xml.preferences );
	}
}
