/*
 * Shows one day's radio program schedule in a list. On creation it builds today's date as d/m/yyyy
 * and fetches that day's programs from the app's WebService on a background thread under a
 * progress dialog. The result is then copied into the adapter's list on the UI thread. The options
 * menu picks another weekday of the current Sunday-to-Saturday week, recomputes the date and
 * title, and reloads. The date string, title and program list are fields shared by the menu
 * handler, the loader thread and the UI callback.
 */
package com.obladex.hirufm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obladex.hirufm.customClass.Program;
import com.obladex.hirufm.webService.WebService;

import java.util.ArrayList;
import java.util.Calendar;

public class ProgramLineUp extends Activity {
    ListView programlineUpListView;
	/**
	 * The loader thread replaces this reference, but the adapter keeps the list object given at
	 * construction, so new data reaches the screen only when returnRes copies it across.
	 */
	ArrayList<Program> programs = new ArrayList<Program>();
    ProgramAdapter adapter;
    Button back;
    /**
     * currentDate is the d/m/yyyy string sent to GetProgram; currentDateTitle is the weekday label
     * shown as the title.
     */
    String currentDate,currentDateTitle;
    TextView titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_programlineup);
        programlineUpListView = (ListView) this.findViewById(R.id.programlineUpListView);
        back = (Button) this.findViewById(R.id.titleBackBtn);
       
        
        back.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
				finish();	
			}
        });
        adapter = new ProgramAdapter(this, R.layout.programlineup_row, R.id.programNameTxt, programs);
        programlineUpListView.setAdapter(adapter);  
        programlineUpListView.setTextFilterEnabled(true);
        
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, so day 5 of month
        // index 2 gives "5/3/" followed by the year.
        int mMonth = c.get(Calendar.MONTH)+1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        currentDate = String.valueOf(mDay)+"/"+String.valueOf(mMonth)+"/"+String.valueOf(mYear);
        // Returns at once; the list fills later, when returnRes runs.
        getProgramsData();
        
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), and each value gets its own label.
        int weekID = c.get(Calendar.DAY_OF_WEEK);
        switch(weekID){
        case Calendar.SUNDAY:
        	currentDateTitle = "Sunday ("+currentDate+")";
        	break;
        case Calendar.MONDAY:
        	currentDateTitle = "Monday ("+currentDate+")";
        	break;
        case Calendar.TUESDAY:
        	currentDateTitle = "Tuesday ("+currentDate+")";
        	break;
        case Calendar.WEDNESDAY:
        	currentDateTitle = "Wednesday ("+currentDate+")";
        	break;
        case Calendar.THURSDAY:
        	currentDateTitle = "Thursday ("+currentDate+")";
        	break;
        case Calendar.FRIDAY:
        	currentDateTitle = "Friday ("+currentDate+")";
        	break;
        case Calendar.SATURDAY:
        	currentDateTitle = "Saturday ("+currentDate+")";
        	break;
        }
        
        // Assigned after the load has started, yet before returnRes can use it: returnRes is
        // queued on this same UI thread and cannot run until onCreate returns.
        titleText = (TextView) this.findViewById(R.id.titleText);
        titleText.setText(currentDateTitle);
    }
   
    /**
     * Starts the fetch for currentDate and shows a modal dialog that returnRes dismisses.
     */
    void getProgramsData(){
    	// Load the programs off the UI thread, then refresh the list on it
    	Thread thread = new Thread(new Runnable(){
			public void run(){
				WebService wsService = AppController.getWebService();
				// Written on the background thread, then read by returnRes once runOnUiThread
				// hands control back to the UI thread.
				programs = wsService.GetProgram(currentDate);
				runOnUiThread(returnRes);
			}
		});
        thread.start();
		// The dialog is shown after the thread starts, but returnRes runs on the UI thread only
		// after this method returns, so m_ProgressDialog is already set when it is dismissed.
		m_ProgressDialog = ProgressDialog.show(ProgramLineUp.this, "Please wait...", "Retrieving data ...", true);
	}
    private ProgressDialog m_ProgressDialog = null;

    @Override
    protected void onDestroy() {
    	// A load still running would leave its dialog attached to this closed window.
    	m_ProgressDialog.dismiss();
    	super.onDestroy();
    }
	
	private Runnable returnRes = new Runnable(){
		public void run(){
			// When the result is null or empty, the previous rows stay in the list and only the
			// dialog closes.
			if(programs != null && programs.size() > 0){
				adapter.notifyDataSetChanged();
				// Empties the adapter's own list before refilling it from the fetched one.
				adapter.clear();
				for (int i = 0; i < programs.size(); i++)
					adapter.add(programs.get(i));
			}
			m_ProgressDialog.dismiss();
			adapter.notifyDataSetChanged();
			// Picks up the title the menu handler set after starting the load.
			titleText.setText(currentDateTitle);
		}
		
	};
	 
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.programlineup_optionmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case shifts today by the target day number minus today's: on a Wednesday (4),
		// Monday (2) gives -2, two days back, and Saturday (7) gives +3.
		switch (item.getItemId()) {
		case R.id.sunday: 			
			Calendar c = Calendar.getInstance();
            int daysofWeek = c.get(Calendar.DAY_OF_WEEK);
            int daycount = (Calendar.SUNDAY - daysofWeek);
            c.add(Calendar.DATE, daycount);
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH)+1;
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            currentDate = String.valueOf(mDay)+"/"+String.valueOf(mMonth)+"/"+String.valueOf(mYear);
            getProgramsData();
            // Set after the load starts, yet returnRes still shows it, because returnRes cannot
            // run until this handler returns.
            currentDateTitle = "Sunday ("+currentDate+")";
			break;
		case R.id.monday:
			c = Calendar.getInstance();
            daysofWeek = c.get(Calendar.DAY_OF_WEEK);
            daycount = (Calendar.MONDAY - daysofWeek);
            c.add(Calendar.DATE, daycount);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH)+1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            currentDate = String.valueOf(mDay)+"/"+String.valueOf(mMonth)+"/"+String.valueOf(mYear);
            getProgramsData();
            currentDateTitle = "Monday ("+currentDate+")";
			break;
		case R.id.tuesday:
			c = Calendar.getInstance();
            daysofWeek = c.get(Calendar.DAY_OF_WEEK);
            daycount = (Calendar.TUESDAY - daysofWeek);
            c.add(Calendar.DATE, daycount);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH)+1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            currentDate = String.valueOf(mDay)+"/"+String.valueOf(mMonth)+"/"+String.valueOf(mYear);
            getProgramsData();
            currentDateTitle = "Tuesday ("+currentDate+")";
			break;
		case R.id.wednesday:
			c = Calendar.getInstance();
            daysofWeek = c.get(Calendar.DAY_OF_WEEK);
            daycount = (Calendar.WEDNESDAY - daysofWeek);
            c.add(Calendar.DATE, daycount);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH)+1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            currentDate = String.valueOf(mDay)+"/"+String.valueOf(mMonth)+"/"+String.valueOf(mYear);
            getProgramsData();
            currentDateTitle = "Wednesday ("+currentDate+")";
			break;
		case R.id.thursday:
			c = Calendar.getInstance();
            daysofWeek = c.get(Calendar.DAY_OF_WEEK);
            daycount = (Calendar.THURSDAY - daysofWeek);
            c.add(Calendar.DATE, daycount);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH)+1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            currentDate = String.valueOf(mDay)+"/"+String.valueOf(mMonth)+"/"+String.valueOf(mYear);
            getProgramsData();
            currentDateTitle = "Thursday ("+currentDate+")";
			break;
		case R.id.friday:
			c = Calendar.getInstance();
            daysofWeek = c.get(Calendar.DAY_OF_WEEK);
            daycount = (Calendar.FRIDAY - daysofWeek);
            c.add(Calendar.DATE, daycount);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH)+1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            currentDate = String.valueOf(mDay)+"/"+String.valueOf(mMonth)+"/"+String.valueOf(mYear);
            getProgramsData();
            currentDateTitle = "Friday ("+currentDate+")";
			break;
		case R.id.saturday:
			c = Calendar.getInstance();
            daysofWeek = c.get(Calendar.DAY_OF_WEEK);
            daycount = (Calendar.SATURDAY - daysofWeek);
            c.add(Calendar.DATE, daycount);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH)+1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            currentDate = String.valueOf(mDay)+"/"+String.valueOf(mMonth)+"/"+String.valueOf(mYear);
            getProgramsData();
            currentDateTitle = "Saturday ("+currentDate+")";
			break;
		}
		 // An item id matched by no case leaves currentDate and currentDateTitle unchanged and
		 // reloads nothing.
		 setTitle("Program LineUp" + " - " + currentDateTitle);
		return super.onOptionsItemSelected(item);
	}
    /**
     * Fills each row with the program's name, start hour, end hour and type. myPrograms is the
     * same list passed to ArrayAdapter, so clear and add in returnRes are visible here.
     */
    private class ProgramAdapter extends ArrayAdapter<Program> {
		private ArrayList<Program> myPrograms = null;
		public ProgramAdapter(Context context, int resource, int textViewResourceId, ArrayList<Program> objects) {
			super(context, resource, textViewResourceId, objects);
			myPrograms = objects;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when one is offered and inflates a new one only otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.programlineup_row, null);
			}
			Program program = myPrograms.get(position);
			// A null entry leaves the reused row showing whatever it held before.
			if (program != null) {
				
				TextView programname = (TextView) v.findViewById(R.id.programNameTxt); 
				programname.setText(program.getName());
								
				TextView startTime = (TextView) v.findViewById(R.id.startTimeTxt);
				startTime.setText(program.getFromHour());
				Log.e("From Hour",program.getFromHour());
				TextView endTime = (TextView) v.findViewById(R.id.endTimeTxt);
				endTime.setText(program.getToHour());
				Log.e("To Hour",program.getToHour());
				TextView programType = (TextView) v.findViewById(R.id.programTypeTxt);
				programType.setText(program.getProgramType());
				
			}
			return v;
		}
	}
}
