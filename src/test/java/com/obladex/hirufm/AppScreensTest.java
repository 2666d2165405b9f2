/*
 * Robolectric tests that start each activity and check what it started, its latest alert dialog or
 * its content view. goOffline is also called from HelpersTest to take the network away before a
 * check.
 */
package com.obladex.hirufm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;


import com.obladex.hirufm.requests.FeedbackAnswers;
import com.obladex.hirufm.requests.TrafficUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The splash and the plain screens. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

	/**
	 * Both mobile and Wi-Fi are replaced, so a later check sees no network of either kind.
	 */
	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// The arguments are detailed state, network type, subtype 0, available and state, so
			// each network reads as available but disconnected.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	@Test
	public void splashOpensTheRadioAfterASecondWhenOnline() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// When online, the splash finishes by itself, and the activity it started must be
		// mRadioActivity.
		Wait.until(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(mRadioActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void splashOfflineShowsConnectionFailedAndStays() throws Exception {
		goOffline();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection failed", shadowOf(dialog).getTitle());
		assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Waits longer than the one second the online test names, then checks that nothing was
		// started.
		Thread.sleep(1300);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Close must then finish the splash.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.until(splash::isFinishing);
	}

	@Test
	public void backOnTheSplashCancelsTheJump() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Pressing back during the wait must stop the jump: after the same 1.3 s, nothing has been
		// started.
		splash.onBackPressed();
		Thread.sleep(1300);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aboutUsShowsItsText() {
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		// The whole content view is one TextView holding the about_us string.
		TextView text = (TextView) shadowOf(about).getContentView();
		assertEquals(about.getString(R.string.about_us), text.getText().toString());
	}

	@Test
	public void plainScreensShowTheirLayouts() {
		// Both screens' content views are single TextViews; their texts must be the two titles and
		// must differ.
		TextView feedback = (TextView) shadowOf(Robolectric.setupActivity(FeedbackAnswers.class)).getContentView();
		TextView traffic = (TextView) shadowOf(Robolectric.setupActivity(TrafficUpdate.class)).getContentView();
		assertEquals("Feedback Answers", feedback.getText().toString());
		assertEquals("Traffic Update", traffic.getText().toString());
		assertFalse(feedback.getText().equals(traffic.getText()));
	}
}
