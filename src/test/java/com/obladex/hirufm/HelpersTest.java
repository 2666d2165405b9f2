/*
 * Robolectric tests that call the helpers statically and check their results: DateHandler's date
 * and time strings, Utilities' timer and percentage maths, MessageHandler's toasts and dialogs,
 * and NetworkModule's connection check. The offline case reuses AppScreensTest.goOffline, and
 * dialogs and toasts are read back through Robolectric's shadows.
 */
package com.obladex.hirufm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.obladex.hirufm.util.DateHandler;
import com.obladex.hirufm.util.MessageHandler;
import com.obladex.hirufm.util.NetworkModule;
import com.obladex.hirufm.util.Utilities;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The helpers' rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void dateHandlerConversions() {
		// The month argument counts from 0, so 0 is January, and the text is day/month/year
		// without padding.
		assertEquals("5/1/2026", DateHandler.getDateString(2026, 0, 5));
		Date start = DateHandler.stringToDateObject("01/03/2026");
		// A day and a half later gives 1 and a day and a half earlier gives -1, so the result is
		// whole days cut towards zero.
		assertEquals(1, DateHandler.getDateDifference(start, new Date(start.getTime() + 36 * 3600_000L)));
		assertEquals(-1, DateHandler.getDateDifference(start, new Date(start.getTime() - 36 * 3600_000L)));
		assertEquals("01/03/2026", DateHandler.dateToStringObject(start));
		// Day 32 of January rolls over to 1 February, so parsing accepts out-of-range fields.
		assertEquals("01/02/2026", DateHandler.dateToStringObject(DateHandler.stringToDateObject("32/01/2026")));
		// Unparseable text gives null rather than an exception.
		assertNull(DateHandler.stringToDateObject("March"));
		assertEquals("13:45", DateHandler.timeObject24hToString(DateHandler.stringTo24hTimeObject("13:45")));
		assertNull(DateHandler.stringTo24hTimeObject("noon"));
		assertEquals(DateHandler.dateToStringObject(new Date()), DateHandler.dateToStringObject(DateHandler.getCurrentDate()));
		assertTrue(DateHandler.getCurrentTime24().matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d"));
		// getCurrentTime is the 12-hour form, with two-digit hours and no AM/PM marker.
		assertTrue(DateHandler.getCurrentTime().matches("(0\\d|1[0-2]):[0-5]\\d:[0-5]\\d"));
	}

	@Test
	public void podcastTimerAndPercentMaths() {
		Utilities utils = new Utilities();
		assertEquals("0:05", utils.milliSecondsToTimer(5_000));
		// 61,000 ms is 1 minute 1 second: seconds get a leading zero, minutes don't while under an
		// hour.
		assertEquals("1:01", utils.milliSecondsToTimer(61_000));
		// 3,723,000 ms is 1 h 2 min 3 s; once hours are shown, minutes are padded too.
		assertEquals("1:02:03", utils.milliSecondsToTimer(3_723_000));
		assertEquals(50, utils.getProgressPercentage(30_000, 60_000));
		// A zero total gives 0 instead of dividing by zero.
		assertEquals(0, utils.getProgressPercentage(30_000, 0));
		assertEquals(30_000, utils.progressToTimer(50, 60_000));
		// 75 % of 3,600,000 ms: 75 × 3,600,000 / 100 = 2,700,000.
		assertEquals(2_700_000, utils.progressToTimer(75, 3_600_000));
	}

	@Test
	public void toastsAndDialogs() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// A last argument of 1 must give a short toast, and 0 a long one.
		MessageHandler.createToast(activity, "short", 1);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		MessageHandler.createToast(activity, "long", 0);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		MessageHandler.displayMessageDialog(activity, "Check it");
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// msgcode "1" gives a Successful dialog with the message; code "2" and text that isn't
		// JSON both give Warning.
		MessageHandler.displayServerMessageDialog(activity, "{\"message\":\"Saved\",\"msgcode\":\"1\"}");
		assertEquals("Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		MessageHandler.displayServerMessageDialog(activity, "{\"message\":\"Refused\",\"msgcode\":\"2\"}");
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		MessageHandler.displayServerMessageDialog(activity, "not json");
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void connectionCheck() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Robolectric's default network counts as connected, so the check passes without a dialog.
		assertTrue(NetworkModule.checkInternetConnection(activity, true, true));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// a Wi-Fi-only device has no mobile network at all
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no mobile network info at all must not break the check while Wi-Fi is connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkModule.checkInternetConnection(activity, true, true));

		AppScreensTest.goOffline();
		// Offline with the third argument false, the check returns false and shows no dialog. With
		// the third argument true and the second false, a dialog appears.
		assertFalse(NetworkModule.checkInternetConnection(activity, true, false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(NetworkModule.checkInternetConnection(activity, false, true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the started activity is
		// checked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}
}
