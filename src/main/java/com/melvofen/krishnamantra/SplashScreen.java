/*
 * Shows the splash layout and, 2000 ms after each resume, opens MainActivity and finishes itself.
 * onPause cancels the pending switch, so leaving early restarts the full wait on return.
 */
package com.melvofen.krishnamantra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {

    private final int SPLASH_DISPLAY_LENGTH = 2000;

	private Intent mainIntent;
	private Handler splashHandler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		mainIntent = new Intent(SplashScreen.this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the task instead
		// of stacking a new one.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.splash);
	}

	@Override
	protected void onPause() {
		super.onPause();
		splashHandler.removeCallbacks(startNextActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		splashHandler.postDelayed(startNextActivity, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private Runnable startNextActivity = new Runnable() {
		@Override
		public void run() {
			startActivity(mainIntent);
			finish();
		}
	};
}
