/*
 * Shows the app name followed by the installed package's version name in one text view.
 */
package com.valvador.englishlearnerCET6;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's name and its version from the manifest.
 */
public class AboutUs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// If the version lookup fails, the name is shown with a trailing space and no version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_us_ver)).setText(getString(R.string.app_name) + " " + version);
	}
}
