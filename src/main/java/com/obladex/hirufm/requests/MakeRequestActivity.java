/*
 * A song request form with fields for name, song, email and dedication, a programme chosen from a
 * spinner, and a banner ad. Tapping send runs validation, then a network check, then sendEmail.
 * sendEmail shows a progress dialog and builds and mails the message body on a background thread
 * through GMailSender. The thread reports back by sending message 0 or 1 to handler, which
 * dismisses the dialog on the main thread and shows a toast. Only on success does it also clear
 * the fields.
 */
package com.obladex.hirufm.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obladex.hirufm.R;
import com.obladex.hirufm.email.GMailSender;
import com.obladex.hirufm.util.DateHandler;
import com.obladex.hirufm.util.MessageHandler;
import com.obladex.hirufm.util.NetworkModule;

import java.util.regex.Pattern;

/**
 * Make song requests using a e-mail
 * 
 */
public class MakeRequestActivity extends Activity {

	EditText etvName;

	EditText etvSong;

	EditText etvEmail;

	EditText etvDedicated;

	Button titleBackBtn;

	Button send;

	Spinner spProgramme;

	ProgressDialog progressDialog;

	AdView mAdView; // AD

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_request);

		etvName = (EditText) findViewById(R.id.etvName);
		etvSong = (EditText) findViewById(R.id.etvSong);
		etvEmail = (EditText) findViewById(R.id.etvEmail);
		etvDedicated = (EditText) findViewById(R.id.etvDedicated);

		spProgramme = (Spinner) findViewById(R.id.spProgramme);

		titleBackBtn = (Button) findViewById(R.id.titleBackBtn);
		send = (Button) findViewById(R.id.titleSendBtn);

		// The choices come from programmes_arrays, and the selected text goes into the mail body.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.programmes_arrays, android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spProgramme.setAdapter(adapter);
		
		/*
		 * Sending Ad request to Admob
		 */
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Fields are checked in this order, and the email format is checked only once all
				// four are filled.
				EditText[] views = new EditText[] { etvName, etvSong, etvEmail,
						etvDedicated };
				boolean status = validation(views);
				
				if (status) {
					// The mail is sent only when the network check returns true. Otherwise nothing
					// more happens on this tap.
					if (NetworkModule.checkInternetConnection(MakeRequestActivity.this,false, true)) {
						sendEmail();
					}
				}
			}
		});

	}


    /**
     * The ad view is destroyed before the activity, paused before super.onPause, and resumed after
     * super.onResume.
     */
    @Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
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
	

	/**
	 * The loop stops at the first empty field, so status is true only when all fields have text.
	 * For example, a name with an empty song stops at the second field and shows "Fields cannot be
	 * empty.", so at most one dialog appears per tap.
	 */
	private boolean validation(EditText[] views) {
		boolean status = false;
		
		for (int i = 0; i < views.length; i++) {
			if (views[i].getText().length() == 0) {
				status = false;
				break;
			} else {
				status = true;
			}
		}

		if (status) {
			status = isValidEmail(etvEmail);
		} else {
			MessageHandler.displayMessageDialog(this, "Fields cannot be empty.");
		}
		
		return status;
	}

	/**
	 * Checking for valid email
	 */
	public boolean isValidEmail(EditText target) {
		boolean status;

		// matches() needs the whole text to fit the pattern, so a trailing space makes the address
		// invalid.
		if (EMAIL_ADDRESS_PATTERN.matcher(target.getText().toString())
				.matches()) {
			status = true;
		} else {
			status = false;
			MessageHandler.displayMessageDialog(this, "Invalid email address.");
		}
		return status;
	}

	private void sendEmail() {
		// The dialog stays up until handler receives message 0 or 1.
		progressDialog = ProgressDialog.show(MakeRequestActivity.this, "", "Please wait...");

		// The send runs off the main thread, and it reports its result only through handler.
		Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							StringBuffer orderBuffer = new StringBuffer();
							orderBuffer.append("\n	 Sun FM Android Application - Mobile Songs Request");
							orderBuffer.append("\n");
							orderBuffer.append("\n	 Name: ");
							orderBuffer.append(etvName.getText().toString());
							orderBuffer.append("\n	 Song Name: ");
							orderBuffer.append(etvSong.getText().toString());
							orderBuffer.append("\n	 Email Address : ");
							orderBuffer.append(etvEmail.getText().toString());
							orderBuffer.append("\n	 Programme : ");
							// If the spinner has no selection, getSelectedItem returns null, and
							// the exception this causes is caught below and reported as failure.
							orderBuffer.append(spProgramme.getSelectedItem().toString());
							orderBuffer.append("\n	 Dedicated : ");
							orderBuffer.append(etvDedicated.getText().toString());

							GMailSender sender = new GMailSender("sender@mail.example", "PASSWORD_PLACEHOLDER");
							// The subject is fixed text followed by the current date formatted by
							// DateHandler.
							sender.sendMail("Sun FM - Android Request - " +
									DateHandler.dateToStringObject(DateHandler.getCurrentDate()),
									orderBuffer.toString(),
									"sender@mail.example",
									"requests@mail.example");

							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							// Any failure while building or sending is logged and reported as
							// message 1.
							Log.e("SendMail", e.getMessage(), e);
							handler.sendEmptyMessage(1);
						}
					}
				});
		t.start();
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there. What 0 means: the
	 * send finished; 1: it failed, and the fields are kept for another try.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The dialog is dismissed and dropped so the next send creates a new one.
				progressDialog.dismiss();
				progressDialog = null;
				Toast.makeText(getApplicationContext(), "Message Sent", Toast.LENGTH_SHORT).show();
				clearFields();
				break;
			case 1:
				progressDialog.dismiss();
				progressDialog = null;
				Toast.makeText(getApplicationContext(), "Message not sent. Please try again.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Clears the four text fields but leaves the spinner's selection as it is.
	 */
	private void clearFields(){
		EditText[] views = new EditText[] { etvName, etvSong, etvEmail, etvDedicated };
		
		for (int i = 0; i < views.length; i++) {
			views[i].setText("");
		}
	}
}
