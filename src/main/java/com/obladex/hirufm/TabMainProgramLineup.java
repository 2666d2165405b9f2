/*
 * Hosts seven day tabs, Sunday to Saturday, each running its own TabSubTodayProgram with a "day"
 * extra, and opens on today's tab; the back button closes it.
 */
package com.obladex.hirufm;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Calendar;

public class TabMainProgramLineup extends TabActivity {

	private ProgressDialog pd;
	TabHost tabHost;
	Button btnBack;
	int CurrentTabID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.todayonefmmain);
		btnBack = (Button) findViewById(R.id.titleBackBtn);

		// get current day
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		Log.d("DAY ", "" + day);

		tabHost = getTabHost();

		// call addTab function to add number of tabs
		addTab("Sun", TabSubTodayProgram.class, 6);
		// Tabs are added Sunday first so a tab's index equals DAY_OF_WEEK minus one, while the
		// extra uses Monday-based numbering; on a Tuesday, DAY_OF_WEEK is 3, tab 2 is "Tue" and
		// its activity gets day 1.
		addTab("Mon", TabSubTodayProgram.class, 0);
		addTab("Tue", TabSubTodayProgram.class, 1);
		addTab("Wed", TabSubTodayProgram.class, 2);
		addTab("Thu", TabSubTodayProgram.class, 3);
		addTab("Fri", TabSubTodayProgram.class, 4);
		addTab("Sat", TabSubTodayProgram.class, 5);

		// day of week runs from Sunday=1, Monday=2 ...
		// set correct tabId for each day
		tabHost.setCurrentTab(day - 1);

		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TabMainProgramLineup.this.finish();
			}
		});
	}

	private void addTab(String label, Class<?> c, int day) {
		// create intent
		Intent intent = new Intent(this, c);
		intent.putExtra("day", day);
		// Tab Spec
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + label);
		// Inflated against the tab widget for its layout parameters but not attached, because the
		// tab host adds the indicator itself.
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.datetabindicator, // tab style
				getTabWidget(), false);
		// title of the label
		final TextView title = (TextView) tabIndicator
				.findViewById(R.id.tabTitle);
		title.setTextSize(20.0f);
		title.setTextScaleX(1.0f);
		title.setText(label);
		spec.setIndicator(tabIndicator);
		// The tab's content is an activity started from this intent, which carries the day number.
		spec.setContent(intent);
		// add tab to tabhost
		tabHost.addTab(spec);
	}
}
