/*
 * Fetches the weekly programme schedule as one JSON object, splits it into a list of Program
 * entries per day name in programsPerDate, then shows today's list and lets the options menu
 * switch to another day. onCreate wires the views and starts loadProgramLineUp, which shows a
 * progress dialog and sends the request. The success callback hands the text to
 * fillProgramsAccordingToDate, which fills the map and then calls getCurrentDate to pick today's
 * list. Every day change, automatic or from the menu, goes through setProgramLineUpToListView,
 * which builds a fresh ProgramAdapter over the cached list. The banner ad is paused, resumed and
 * destroyed along with the activity.
 */
package com.obladex.hirufm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obladex.hirufm.customClass.Program;
import com.obladex.hirufm.myvolley.VolleyObjectResponseListener;
import com.obladex.hirufm.myvolley.VolleyObjectUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramLineUp_2 extends Activity {
	ListView programlineUpListView;
	Button back, btnOption;
	TextView titleText;
	ProgramAdapter adapter;
	AdView mAdView;
	ArrayList<Program> programs = new ArrayList<Program>();
	/**
	 * Assigned by loadProgramLineUp, which onCreate calls unconditionally, so onDestroy dismisses
	 * it without a null check; dismissing a dialog that is already closed does nothing.
	 */
	ProgressDialog dialog = null;
	/**
	 * Keyed by English day names exactly as they appear in the JSON, the menu handler and
	 * getCurrentDate. A day is present only if the response had a non-null value for it, and each
	 * value is the same list object the adapter shows.
	 */
	private Map<String, ArrayList<Program>> programsPerDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_programlineup);
		programlineUpListView = (ListView) findViewById(R.id.programlineUpListView);
		btnOption = (Button) findViewById(R.id.btnOption);
		back = (Button) findViewById(R.id.titleBackBtn);
		// Created before the request starts, since the response callback writes into it.
		programsPerDate = new HashMap<String, ArrayList<Program>>();
		mAdView = (AdView) findViewById(R.id.adView);
		// The ad loads independently of the schedule request and follows this activity's lifecycle
		// through onPause, onResume and onDestroy.
		mAdView.loadAd(new AdRequest.Builder().build());
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ProgramLineUp_2.this.finish();
			}
		});

		btnOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the menu built by onCreateOptionsMenu, so the on-screen button and the
				// menu key reach the same day choices.
				openOptionsMenu();
			}
		});
		programlineUpListView.setTextFilterEnabled(true);
		titleText = (TextView) findViewById(R.id.titleText);
		// Called after every view is looked up, because the response path writes to titleText and
		// the list view.
		loadProgramLineUp();

	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		// A load still running would leave its dialog attached to this closed window.
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.programlineup_optionmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item swaps the adapter and sets the header to the same day name. If that day was
		// absent from the response, or the menu is used before loading finishes, the map has no
		// entry and the day shows an empty list.
		switch (item.getItemId()) {
		case R.id.monday:
			setProgramLineUpToListView("Monday");
			titleText.setText("Monday");
			break;
		case R.id.tuesday:
			setProgramLineUpToListView("Tuesday");
			titleText.setText("Tuesday");
			break;
		case R.id.wednesday:
			setProgramLineUpToListView("Wednesday");
			titleText.setText("Wednesday");
			break;
		case R.id.thursday:
			programs.clear();
			setProgramLineUpToListView("Thursday");
			titleText.setText("Thursday");
			break;
		case R.id.friday:
			setProgramLineUpToListView("Friday");
			titleText.setText("Friday");
			break;
		case R.id.saturday:
			setProgramLineUpToListView("Saturday");
			titleText.setText("Saturday");
			break;
		case R.id.sunday:
			setProgramLineUpToListView("Sunday");
			titleText.setText("Sunday");
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void loadProgramLineUp() {

		// Indeterminate and not cancelable, so it covers the screen until one of the request
		// callbacks dismisses it.
		dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		dialog.show();
		String url = "http://www.broadcaster.example/programlineup_sunfm.php";
		// Sent with no request body; both callbacks dismiss the dialog first, so it closes on
		// success and on failure alike.
		VolleyObjectUtils.make_jObjRequest(ProgramLineUp_2.this, url, null,
				new VolleyObjectResponseListener() {

					@Override
					public void onResponse(Object response) {
						dialog.dismiss();
						// The response is turned back into text here and parsed again as a
						// JSONObject inside fillProgramsAccordingToDate.
						fillProgramsAccordingToDate(response.toString());
					}

					@Override
					public void onError(Object error) {
						// On failure nothing else changes: the list view keeps no adapter and the
						// title keeps its layout text.
						dialog.dismiss();
					}
				});
	}

	/**
	 * Repeats one block per day, Monday to Sunday, with only the key changing. A day whose key is
	 * missing or JSON null is skipped. Each entry must carry programName, startTime, endTime and
	 * DJs, and DJs is stored as the program type. Any JSONException, from unparseable text, a
	 * non-array day value or a missing field, jumps to the catch: days finished before it stay in
	 * the map, but getCurrentDate is never reached, so no list is shown.
	 */
	private void fillProgramsAccordingToDate(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			// Monday
			if (jsonObject.has("Monday") && !jsonObject.isNull("Monday")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Monday");
				ArrayList<Program> list = new ArrayList<Program>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Program program = new Program();
					program.setName(jsonObject2.getString("programName"));
					program.setFromHour(jsonObject2.getString("startTime"));
					program.setToHour(jsonObject2.getString("endTime"));
					System.out.println(" monday "
							+ jsonObject2.getString("endTime"));
					program.setProgramType(jsonObject2.getString("DJs"));
					list.add(program);
				}
				// put replaces any earlier list for the day; the same holds for each day below.
				programsPerDate.put("Monday", list);
			}
			// Tuesday
			if (jsonObject.has("Tuesday") && !jsonObject.isNull("Tuesday")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Tuesday");
				ArrayList<Program> list = new ArrayList<Program>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Program program = new Program();
					program.setName(jsonObject2.getString("programName"));
					program.setFromHour(jsonObject2.getString("startTime"));
					program.setToHour(jsonObject2.getString("endTime"));
					program.setProgramType(jsonObject2.getString("DJs"));
					list.add(program);
				}
				programsPerDate.put("Tuesday", list);
			}
			// Wednesday
			if (jsonObject.has("Wednesday") && !jsonObject.isNull("Wednesday")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Wednesday");
				ArrayList<Program> list = new ArrayList<Program>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Program program = new Program();
					program.setName(jsonObject2.getString("programName"));
					program.setFromHour(jsonObject2.getString("startTime"));
					program.setToHour(jsonObject2.getString("endTime"));
					program.setProgramType(jsonObject2.getString("DJs"));
					list.add(program);
				}
				programsPerDate.put("Wednesday", list);
			}
			// Thursday
			if (jsonObject.has("Thursday") && !jsonObject.isNull("Thursday")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Thursday");
				ArrayList<Program> list = new ArrayList<Program>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Program program = new Program();
					program.setName(jsonObject2.getString("programName"));
					program.setFromHour(jsonObject2.getString("startTime"));
					program.setToHour(jsonObject2.getString("endTime"));
					program.setProgramType(jsonObject2.getString("DJs"));
					list.add(program);
				}
				programsPerDate.put("Thursday", list);
			}
			// Friday
			if (jsonObject.has("Friday") && !jsonObject.isNull("Friday")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Friday");
				ArrayList<Program> list = new ArrayList<Program>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Program program = new Program();
					program.setName(jsonObject2.getString("programName"));
					program.setFromHour(jsonObject2.getString("startTime"));
					program.setToHour(jsonObject2.getString("endTime"));
					program.setProgramType(jsonObject2.getString("DJs"));
					list.add(program);
				}
				programsPerDate.put("Friday", list);
			}
			// Saturday
			if (jsonObject.has("Saturday") && !jsonObject.isNull("Saturday")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Saturday");
				ArrayList<Program> list = new ArrayList<Program>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Program program = new Program();
					program.setName(jsonObject2.getString("programName"));
					program.setFromHour(jsonObject2.getString("startTime"));
					program.setToHour(jsonObject2.getString("endTime"));
					program.setProgramType(jsonObject2.getString("DJs"));
					list.add(program);
				}
				programsPerDate.put("Saturday", list);
			}
			// Sunday
			if (jsonObject.has("Sunday") && !jsonObject.isNull("Sunday")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Sunday");
				ArrayList<Program> list = new ArrayList<Program>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Program program = new Program();
					program.setName(jsonObject2.getString("programName"));
					program.setFromHour(jsonObject2.getString("startTime"));
					program.setToHour(jsonObject2.getString("endTime"));
					program.setProgramType(jsonObject2.getString("DJs"));
					list.add(program);
				}
				programsPerDate.put("Sunday", list);
			}
			// Reached only once every present day has parsed without error, so today's list is
			// chosen from a complete map.
			getCurrentDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps Calendar's DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, to the day-name key and
	 * shows that day. Calendar.getInstance uses the device's default time zone, so the day follows
	 * local time; for example a value of 4 selects "Wednesday". The title is set before the list
	 * here, the reverse of the menu handler, but both end in the same state.
	 */
	private void getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		int weekID = calendar.get(Calendar.DAY_OF_WEEK);
		switch (weekID) {
		case Calendar.SUNDAY:
			titleText.setText("Sunday");
			setProgramLineUpToListView("Sunday");
			break;
		case Calendar.MONDAY:
			titleText.setText("Monday");
			setProgramLineUpToListView("Monday");
			break;
		case Calendar.TUESDAY:
			titleText.setText("Tuesday");
			setProgramLineUpToListView("Tuesday");
			break;
		case Calendar.WEDNESDAY:
			titleText.setText("Wednesday");
			setProgramLineUpToListView("Wednesday");
			break;
		case Calendar.THURSDAY:
			titleText.setText("Thursday");
			setProgramLineUpToListView("Thursday");
			break;
		case Calendar.FRIDAY:
			titleText.setText("Friday");
			setProgramLineUpToListView("Friday");
			break;
		case Calendar.SATURDAY:
			titleText.setText("Saturday");
			setProgramLineUpToListView("Saturday");
			break;
		}
	}

	/**
	 * Replaces the adapter rather than updating it. The cached list itself is handed over, so the
	 * adapter and programsPerDate share one list; a day with no list gets an empty one. On any
	 * exception the trace is printed and the previous adapter stays.
	 */
	private void setProgramLineUpToListView(String day) {
		try {
			// Prints null when the day has no entry in the map.
			System.out.println(" // programsPerDate " + programsPerDate.get(day));
			adapter = new ProgramAdapter(ProgramLineUp_2.this,
					R.layout.programlineup_row_2, R.id.programNameTxt,programsPerDate.containsKey(day)
							? programsPerDate.get(day) : new ArrayList<Program>());
			programlineUpListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays out one programlineup_row_2 row per Program, filling name, start time, end time and the
	 * DJs text stored as program type.
	 */
	private class ProgramAdapter extends ArrayAdapter<Program> {
		private ArrayList<Program> myPrograms = null;

		public ProgramAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Program> objects) {
			super(context, resource, textViewResourceId, objects);
			// The same list object the base class counts, so positions passed to getView index it
			// directly.
			myPrograms = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused as they are and only their four text views are rewritten.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ProgramLineUp_2.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so the inflater does not apply the row root's layout
				// parameters from XML.
				v = vi.inflate(R.layout.programlineup_row_2, null);
			}
			Program program = myPrograms.get(position);
			// A null entry leaves the row's text views as they are.
			if (program != null) {
				TextView programname = (TextView) v
						.findViewById(R.id.programNameTxt);
				programname.setText(program.getName());
				TextView startTime = (TextView) v.findViewById(R.id.startTimeTxt);
				startTime.setText(program.getFromHour());
				TextView endTime = (TextView) v.findViewById(R.id.endTimeTxt);
				endTime.setText(program.getToHour());
				TextView programType = (TextView) v
						.findViewById(R.id.programTypeTxt);
				// The program type holds the DJs field from the JSON.
				programType.setText(program.getProgramType());
			}
			return v;
		}
	}
}
