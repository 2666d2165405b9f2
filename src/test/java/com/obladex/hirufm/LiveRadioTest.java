/*
 * Robolectric tests that run mRadioActivity bound to a real MusicService while StationServer
 * serves the station's data and ShadowMediaPlayer plays the stream. Order matters:
 * playTheHostsPart starts the server, sets how long each player takes to prepare, creates the
 * service and registers its binder, and only then does startMainScreen build the screen, so the
 * screen's bindService and first stream request both find something to answer. Tests watch
 * playback through the shared StaticData.MEDIAPLAYER, the toggle button's drawable and the
 * txtLoading text, and drive it with clicks, local "custom-event-name" broadcasts and call-state
 * changes. Virtual time passes only when the main looper is idled, so the waiting helpers advance
 * it themselves.
 */
package com.obladex.hirufm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obladex.hirufm.requests.MakeRequestActivity;
import com.obladex.hirufm.service.MusicService;
import com.obladex.hirufm.service.constant.BroadcastAction;
import com.obladex.hirufm.service.constant.BundleArg;
import com.obladex.hirufm.util.StaticData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

/** The main screen joined to the real MusicService, against the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

	/**
	 * The address the player's data source must equal once the first listed stream plays;
	 * StationDataTest also expects the XML feed parser to return it, which ties the feed to these
	 * tests.
	 */
	static final String STREAM_URL = "http://stream.station.example/live";

	private Application app;
	/**
	 * Per-test lifecycle handle and its activity, both replaced in setUp; tests that close the
	 * screen still read views from this activity afterwards.
	 */
	private ActivityController<mRadioActivity> screen;
	private mRadioActivity activity;

	/** The host's part: the station, the service's binder for the binding, and a device that plays the stream. */
	static void playTheHostsPart(int preparationMillis) throws Exception {
		// Started first so that the service and the screen built after it can reach the station on
		// their first requests.
		StationServer.start();
		// Every MediaPlayer created from here on reports a 60 000 ms track and finishes preparing
		// preparationMillis of looper time after preparation starts; setUp's 1000 ms leaves room
		// for the buffering count to show, while StartApp's 0 lets playback begin without delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, preparationMillis));
		Application app = RuntimeEnvironment.getApplication();
		// held here as the system holds a running service: its MusicHandler keeps it only weakly
		service = Robolectric.setupService(MusicService.class);
		// Routes any bindService for the MusicService component to this service's binder, so the
		// screen talks to the same instance the test holds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(null));
	}

	/**
	 * Replaced on every playTheHostsPart call; being static, it keeps the latest service reachable
	 * between tests.
	 */
	private static MusicService service;

	/**
	 * Runs the host's part, then takes a new mRadioActivity through create, start, resume and
	 * visible via setup(), and returns the controller so tests can drive the later lifecycle
	 * steps.
	 */
	static ActivityController<mRadioActivity> startMainScreen(int preparationMillis) throws Exception {
		playTheHostsPart(preparationMillis);
		return Robolectric.buildActivity(mRadioActivity.class).setup();
	}

	/**
	 * A fresh service and screen for every test, with a 1000 ms preparation so each test begins in
	 * the buffering phase before playback.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		screen = startMainScreen(1000);
		activity = screen.get();
	}

	/**
	 * Waits for playback first so the toggle click acts on a playing stream and stops it, then
	 * ends the screen through pause, stop and destroy; the player is left stopped, so a later
	 * waitUntilPlaying passes only if something starts it again.
	 */
	private void stopAndClose() {
		waitUntilPlaying();
		activity.findViewById(R.id.btnTogglePlay).performClick();
		screen.pause().stop().destroy();
	}

	/**
	 * Sends through the application's LocalBroadcastManager under the action "custom-event-name",
	 * the channel the screen listens on; tests pass "play" and "connection_error" as the message.
	 * Delivery is posted to the main looper, so callers idle it or wait before checking.
	 */
	static void send(String message) {
		Intent intent = new Intent("custom-event-name").putExtra("message", message);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
	}

	/**
	 * Each poll runs one second of main-looper time, which fires buffering ticks, service
	 * callbacks and the player's timed preparation, then checks the shared player; polling goes on
	 * until playback starts or Wait.until gives up.
	 */
	static void waitUntilPlaying() {
		Wait.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return StaticData.MEDIAPLAYER != null && StaticData.MEDIAPLAYER.isPlaying();
		});
	}

	/**
	 * Reads the resource the toggle's drawable was made from: R.drawable.middle_stop while the
	 * stream plays and R.drawable.middle_start while it is stopped, as the tests assert.
	 */
	static int toggleImage(mRadioActivity activity) {
		ImageButton toggle = (ImageButton) activity.findViewById(R.id.btnTogglePlay);
		return shadowOf(toggle.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsTheFirstListedStreamAndTogglesIt() {
		TextView loading = (TextView) activity.findViewById(R.id.txtLoading);
		List<String> shown = new ArrayList<>();
		// Records every text the loading label takes, so the whole buffering count can be checked
		// after playback has begun and hidden the label.
		loading.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// The pattern accepts only 20 to 99, so the count has made progress and not yet finished
		// when visibility is checked.
		Wait.until(() -> loading.getText().toString().matches("Buffering ([2-9]\\d)%"));
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitUntilPlaying();
		assertEquals(View.GONE, loading.getVisibility());
		// it counts up in steps of 5 until the service's broadcast says 100%
		int last = 0;
		// If "Buffering 100%" never showed, indexOf gives -1 and subList throws, failing the test;
		// otherwise only the counted steps before 100% are checked.
		for (String text : shown.subList(0, shown.indexOf("Buffering 100%"))) {
			// Drops every non-digit, so "Buffering 35%" becomes 35.
			int percent = Integer.parseInt(text.replaceAll("\\D", ""));
			// The first value is taken as it is while last is still 0; each later one must be
			// exactly 5 more, so 20, 25, 30 passes while 20, 30 fails with the whole list in the
			// message.
			assertEquals(shown.toString(), last == 0 ? percent : last + 5, percent);
			last = percent;
		}
		// The count must have reached at least the waited-for 20 and must not have ticked past 95
		// before the service's broadcast took it to 100.
		assertTrue(shown.toString(), last >= 20 && last <= 95);
		assertEquals(DataSource.toDataSource(STREAM_URL), shadowOf(StaticData.MEDIAPLAYER).getDataSource());
		assertEquals(R.drawable.middle_stop, toggleImage(activity));

		// A click while playing stops the stream once the work it posted has run.
		activity.findViewById(R.id.btnTogglePlay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StaticData.MEDIAPLAYER.isPlaying());
		assertEquals(R.drawable.middle_start, toggleImage(activity));

		// A second click starts it again; waiting covers the time playback takes to resume.
		activity.findViewById(R.id.btnTogglePlay).performClick();
		waitUntilPlaying();
		assertEquals(R.drawable.middle_stop, toggleImage(activity));
	}

	@Test
	public void stoppingEndsTheBufferingCount() throws Exception {
		TextView loading = (TextView) activity.findViewById(R.id.txtLoading);
		// Clicking only after the count has begun makes the three clicks land during buffering,
		// and they end in the stopped state.
		Wait.until(() -> loading.getText().toString().startsWith("Buffering"));
		View toggle = activity.findViewById(R.id.btnTogglePlay);
		toggle.performClick();
		toggle.performClick();
		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = loading.getText().toString();
		// The 300 ms of real time lets background threads post anything left over, and the second
		// idle runs it; the label must stay unchanged and hidden, so no buffering work is still
		// changing it.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, loading.getText().toString());
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void withTheStationDownAtStartPlayAsksForTheStreamAgain() throws Exception {
		// Leaves the player stopped, so the waitUntilPlaying below passes only once the retry from
		// the offline screen plays the stream.
		stopAndClose();
		StationServer.stop();
		// Built while the station is down, so this screen's stream request fails and brings the
		// error toast.
		mRadioActivity offline = Robolectric.setupActivity(mRadioActivity.class);
		Wait.until(() -> "Streaming server error. Please try it again.".equals(ShadowToast.getTextOfLatestToast()));
		// Restarting the station before the click lets the toggle's new request succeed.
		StationServer.start();
		offline.findViewById(R.id.btnTogglePlay).performClick();
		waitUntilPlaying();
		assertEquals(R.drawable.middle_stop, toggleImage(offline));
	}

	@Test
	public void reconnectingOfflineLeavesNoWaitDialog() {
		waitUntilPlaying();
		// With the network reported down, the "connection_error" message brings up the "Connection
		// Problem.." alert.
		AppScreensTest.goOffline();
		send("connection_error");
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Connection Problem..".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Pressing the positive button while still offline must lead to the "Connection failed"
		// alert with no progress dialog left showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connection failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void aClosedMainScreenNoLongerDrivesPlayback() {
		stopAndClose();
		// An idle call state is what restarts playback after a ringing call in the call test
		// below; here it reaches a screen that has been closed.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		send("play");
		shadowOf(Looper.getMainLooper()).idle();
		// either would set the closed screen playing again
		assertEquals(R.drawable.middle_start, toggleImage(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.txtLoading).getVisibility());
	}

	@Test
	public void volumePanelSeekBarAndKeysStayInBounds() {
		View requests = activity.findViewById(R.id.btnImgRequests);
		SeekBar volume = (SeekBar) activity.findViewById(R.id.sbVolume);
		// The volume seek bar's parent is the panel that btnImgRequests shows and hides.
		View panel = (View) volume.getParent();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		assertEquals(View.INVISIBLE, panel.getVisibility());
		requests.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Moving the seek bar writes straight to the music stream volume.
		volume.setProgress(2);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Three presses more than the range needs, so the clamp at the top is exercised; the seek
		// bar must follow the key presses as well.
		for (int i = 0; i < max + 3; i++) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		}
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max, volume.getProgress());
		// The same overshoot downwards; the volume must stop at 0.
		for (int i = 0; i < max + 3; i++) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		}
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		requests.performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void buttonsAndSwipesFlipTheNowPlayingPanel() {
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.ViewFlipper1);
		// The arrow buttons move the flipper one child forward and back.
		activity.findViewById(R.id.imgBtnRight).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		activity.findViewById(R.id.imgBtnLeft).performClick();
		assertEquals(0, flipper.getDisplayedChild());

		long t = SystemClock.uptimeMillis();
		// A 200-pixel move from x 100 to 300 over 100 ms; the velocity argument decides: 500 shows
		// the next child, -500 the previous one, and 50 is too slow and leaves the panel as it
		// was.
		MotionEvent left = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0);
		MotionEvent right = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 50, 0);
		activity.onFling(left, right, 500, 0);
		assertEquals(1, flipper.getDisplayedChild());
		activity.onFling(right, left, -500, 0);
		assertEquals(0, flipper.getDisplayedChild());
		activity.onFling(left, right, 50, 0);
		assertEquals(0, flipper.getDisplayedChild());
	}

	/**
	 * Clicks a row with its position as the id, runs what the click posted and returns the next
	 * started-activity intent, or null if the row started none; Robolectric removes the intent it
	 * returns, so a later call does not see it again.
	 */
	private Intent clickRow(int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void drawerRowsDoWhatTheirNamesSay() {
		SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.SlidingDrawer);
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Twelve rows, positions 0 to 11, with "Podcast" last.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Podcast", list.getAdapter().getItem(11));
		activity.findViewById(R.id.btnImgProgramms).performClick();
		assertTrue(drawer.isOpened());

		// Row 0 starts nothing and only closes the drawer.
		assertEquals(null, clickRow(0));
		assertFalse(drawer.isOpened());
		assertEquals(MakeRequestActivity.class.getName(), clickRow(1).getComponent().getClassName());
		assertEquals(TabMainProgramLineup.class.getName(), clickRow(2).getComponent().getClassName());
		// Rows 3 to 6 and 8 open web pages: each intent carries the page address as its data.
		assertEquals("http://www.radio-site.example/mobile/program/", clickRow(3).getDataString());
		assertEquals("http://www.radio-site.example/mobile/music/", clickRow(4).getDataString());
		assertEquals(activity.getString(R.string.news_url), clickRow(5).getDataString());
		assertEquals(activity.getString(R.string.ser_fb_url), clickRow(6).getDataString());
		assertEquals(AboutUsActivity.class.getName(), clickRow(7).getComponent().getClassName());
		assertEquals("http://www.developer-site.example/privacy_policy.php", clickRow(8).getDataString());

		// Row 9 sends the user to the home screen and leaves a notification with id 0 whose text
		// is checked below.
		assertTrue(clickRow(9).hasCategory(Intent.CATEGORY_HOME));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Listening Station FM Radio",
				shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());

		// Row 10 starts nothing and asks before exiting.
		assertEquals(null, clickRow(10));
		assertEquals("Are you sure you want to exit?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void podcastRowStopsTheRadioAndItsResultPlaysAgain() {
		// Waits so the row's effect on a playing stream can be seen.
		waitUntilPlaying();
		// Row 11 opens PodcastActivity and stops the radio on the way.
		Intent podcast = clickRow(11);
		assertEquals(PodcastActivity.class.getName(), podcast.getComponent().getClassName());
		assertFalse(StaticData.MEDIAPLAYER.isPlaying());

		// "110" with RESULT_OK is what PodcastActivity's back button returns (see
		// StationDataTest), and the main screen must restart the radio on it.
		shadowOf(activity).receiveResult(podcast, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "110"));
		waitUntilPlaying();
		assertEquals(R.drawable.middle_stop, toggleImage(activity));
	}

	@Test
	public void backClosesTheDrawerThenAsksBeforeExit() {
		waitUntilPlaying();
		SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.SlidingDrawer);
		// With the drawer open, the first back press only closes it; the second asks to exit, and
		// confirming stops the player and finishes the screen.
		drawer.open();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(drawer.isOpened());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StaticData.MEDIAPLAYER.isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ringingAndOutgoingCallsStopAndIdlePlaysAgain() {
		waitUntilPlaying();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook both stop playback and flip the toggle; the idle state in between
		// restarts it, which needs a wait for the stream to play again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0123");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StaticData.MEDIAPLAYER.isPlaying());
		assertEquals(R.drawable.middle_start, toggleImage(activity));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		waitUntilPlaying();
		assertEquals(R.drawable.middle_stop, toggleImage(activity));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StaticData.MEDIAPLAYER.isPlaying());
		assertEquals(R.drawable.middle_start, toggleImage(activity));
	}

	@Test
	public void streamTitleAndHeadersReachTheServiceBroadcasts() throws Exception {
		List<Intent> received = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		};
		// Registered on the application context rather than the LocalBroadcastManager, because
		// these two actions arrive as ordinary broadcasts.
		app.registerReceiver(receiver, new IntentFilter(BroadcastAction.STREAM_TITLE));
		app.registerReceiver(receiver, new IntentFilter(BroadcastAction.HEADERS));
		waitUntilPlaying();
		// The two broadcasts come in no fixed order, so each is picked by its action below.
		Wait.until(() -> received.size() >= 2);

		Intent headers = received.get(0).getAction().equals(BroadcastAction.HEADERS) ? received.get(0) : received.get(1);
		Intent title = received.get(0) == headers ? received.get(1) : received.get(0);
		// Each header value is a list, compared through its "[...]" string form.
		assertEquals("[Station FM]", String.valueOf(headers.getStringArrayListExtra(BundleArg.HEADER_NAME)));
		assertEquals("[Live radio of Station FM]", String.valueOf(headers.getStringArrayListExtra(BundleArg.HEADER_DESCRIPTION)));
		assertEquals("[128]", String.valueOf(headers.getStringArrayListExtra(BundleArg.HEADER_BR)));
		assertEquals("[Pop]", String.valueOf(headers.getStringArrayListExtra(BundleArg.HEADER_GENRE)));
		assertNotNull(headers.getStringArrayListExtra(BundleArg.HEADER_INFO));

		// start() returns the running server, whose playlist gives the expected title.
		StationServer server = StationServer.start();
		long now = System.currentTimeMillis();
		String sent = title.getStringExtra(BundleArg.STREAM_TITLE);
		// songsAround(time, 0, 0) gives only the song playing at that time; the title may name the
		// song at now or 5000 ms earlier, so a song change between the broadcast and this check
		// does not fail the test.
		assertTrue(sent, sent.equals(StationServer.streamTitle(server.songsAround(now, 0, 0).get(0)))
				|| sent.equals(StationServer.streamTitle(server.songsAround(now - 5000, 0, 0).get(0))));
	}
}
