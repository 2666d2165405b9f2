package com.obladex.hirufm;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen that shows the about text of the station's app.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
	}
}
