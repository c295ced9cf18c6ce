/*
 * Forwards a Uri that opened the app to PlayerActivities as a path extra, with %20 replaced by
 * spaces, using the CLEAR_TOP and NEW_TASK flags. The splash screen always finishes itself, and
 * without a Uri nothing is launched.
 */
package com.evnovia.musixequ;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class SplashScreen extends Activity {

	private static final int REQUEST_PHONE_STATE = 0;
	private static final int PERMISSION_READ_EXTERNAL_STORAGE =1;
	Uri data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		data=getIntent().getData();
		if(data!=null) {
			Intent launch = new Intent(SplashScreen.this, PlayerActivities.class);
			launch.putExtra("path", data.toString().replace("%20"," "));
			Log.d("SPLASH ", data.toString().replace("%20", " "));
			launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(launch);
		}
		finish();

	}

}
