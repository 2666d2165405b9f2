/*
 * An activity that only shows the feedback_answers layout and has no logic of its own.
 */
package com.obladex.hirufm.requests;

import android.app.Activity;
import android.os.Bundle;

import com.obladex.hirufm.R;

public class FeedbackAnswers extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_answers);      
    }
}
