/*
 * An activity that only calls the superclass onCreate and sets no layout.
 */
package com.obladex.hirufm.email;

import android.app.Activity;
import android.os.Bundle;

public class MailSenderActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
