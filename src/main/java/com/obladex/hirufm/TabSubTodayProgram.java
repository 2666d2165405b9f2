/*
 * Shows one day's programme list inside a tab. onCreate reads the "day" extra and looks up the
 * list view, then loadProgramList shows a custom progress dialog and requests the lineup JSON from
 * the URL in the string resources. On success the day number selects the matching array, each
 * entry becomes a TodayProgModel with its name and a "start - end" time text, and todayprogadepter
 * shows them; on a network or parse error a toast appears. Both callbacks dismiss and clear the
 * dialog field, which onDestroy checks.
 */
package com.obladex.hirufm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obladex.hirufm.adapter.todayprogadepter;
import com.obladex.hirufm.model.TodayProgModel;
import com.obladex.hirufm.myvolley.VolleyObjectResponseListener;
import com.obladex.hirufm.myvolley.VolleyObjectUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSubTodayProgram extends Activity {

	private ListView programListView;
	private ArrayList<TodayProgModel> programList;
	private static ArrayList<TodayProgModel> hm;
	ProgressDialog pd;
	Dialog dialog;
	// 0 = Monday ... 6 = Sunday
	int day = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.todayplist);
		// A missing extra gives 0, which shows Monday.
		day = getIntent().getIntExtra("day", 0);
		programList = new ArrayList<TodayProgModel>();

		setUI();

		loadProgramList();
	}

	@Override
	protected void onDestroy() {
		// A load still running would leave its dialog attached to this closed window.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	void loadProgramList() {

		// A fresh dialog for each load; the field holds it until a callback clears it.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progressdialogdecaration);
		// A transparent window background, so only the layout's own content is visible.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		TextView text = (TextView) dialog.findViewById(R.id.variablebbb);
		text.setText("Retrieving Programme lineup");
		dialog.show();
		
		String url = getResources().getString(R.string.programline_url);

		VolleyObjectUtils.make_jObjRequest(this, url, null,
				new VolleyObjectResponseListener() {

					@Override
					public void onResponse(Object response) {
						dialog.dismiss();
						// Clearing the field lets onDestroy skip a dialog that is already closed.
						dialog = null;
						try {
							JSONObject jobj = (JSONObject) response;
							
							JSONArray jArr = null;
						
							// Maps the index to its JSON key. A missing key throws JSONException,
							// caught below, which leaves the list empty and shows the error toast.
							// A value outside 0..6 leaves jArr null and nothing is shown.
							if (day == 6) {
								jArr = jobj.getJSONArray("Sunday");

							} else if (day == 0) {
								jArr = jobj.getJSONArray("Monday");

							} else if (day == 1) {
								jArr = jobj.getJSONArray("Tuesday");
						
							} else if (day == 2) {
								jArr = jobj.getJSONArray("Wednesday");

							} else if(day==3){

								jArr = jobj.getJSONArray("Thursday");
							
							} else if(day==4){

								jArr = jobj.getJSONArray("Friday");
								
							}else if (day==5){
								jArr = jobj.getJSONArray("Saturday");

							}
							if (jArr != null) {
								for (int x = 0; x < jArr.length(); x++) {

									JSONObject jobjPro = jArr.getJSONObject(x);

									// For an entry with sttime "06:00" and entime "09:00" the time
									// text is "06:00 - 09:00"; the third value is always an empty
									// string.
									TodayProgModel tModel = new TodayProgModel(
											jobjPro.getString("name"), jobjPro
													.getString("sttime")
													+ " - "
													+ jobjPro
															.getString("entime"),
											"");

									programList.add(tModel);

								}
								// The adapter is set only after the whole array is read, so a
								// missing field in any entry throws before this point and none of
								// the entries are shown; an empty array gives an empty list.
								todayprogadepter adapter = new todayprogadepter(
										TabSubTodayProgram.this,
										programList);

								programListView.setAdapter(adapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(TabSubTodayProgram.this,
									"Error! Try again.", Toast.LENGTH_SHORT)
									.show();
						}
						
					}

					@Override
					public void onError(Object error) {
						// Network failures reach this toast; parse failures in onResponse show
						// the same one.
						dialog.dismiss();
						dialog = null;
						// error handling
						Toast.makeText(TabSubTodayProgram.this,
								"Error! Try again.", Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	private void setUI() {

		// Runs before loadProgramList because the response callback sets the adapter on this view.
		programListView = (ListView) findViewById(R.id.plistview);

	}

}
