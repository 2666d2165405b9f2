/*
 * Shows the splash image, resized for shorter screens, and after one second opens mRadioActivity
 * and closes itself, but only when NetworkModule's connection check passes; back cancels the
 * pending switch.
 */
package com.obladex.hirufm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obladex.hirufm.util.NetworkModule;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class SplashActivity extends Activity {
	Timer timer;
	boolean isAboutUs = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Display display = getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();
		ImageView imageView = (ImageView) findViewById(R.id.imageViewSplash);
		// Heights up to 480 pixels get a 177 by 121 image and heights up to 782 get 277 by 221,
		// both with a 60 pixel bottom margin; taller screens keep the size from the layout.
		if (screenHeight <= 480) {
			System.out.println(" screenHeight " + screenHeight);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(177, 121);
			params.setMargins(0, 0, 0, 60);
			imageView.setLayoutParams(params);
		} else if (screenHeight <= 782) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(277, 221);
			params.setMargins(0, 0, 0, 60);
			imageView.setLayoutParams(params);
		}

		// If the check fails no timer is scheduled, so the splash stays until back is pressed.
		if (NetworkModule.checkInternetConnection(this, true, true)) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent i = new Intent(getApplicationContext(),
							mRadioActivity.class);
					startActivity(i);
					timer.cancel();
					finish();
				}
			}, 1000);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (timer != null) {
			timer.cancel();
		}
		finish();
	}
}
