/*
 * An activity that only shows the traffic_update layout, with no handlers or state.
 */
package com.obladex.hirufm.requests;

import android.app.Activity;
import android.os.Bundle;

import com.obladex.hirufm.R;

public class TrafficUpdate extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_update);    
    }
}
