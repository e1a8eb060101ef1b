package com.velbenix.app;

import android.app.Application;
import android.preference.PreferenceManager;

/** The application: holds the stored settings. */
public class AppContext extends Application {

	/** The stored setting, or null when there is none. */
	public String getProperty(String key) {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(key, null);
	}
}
