/*
 * Drives StreamingService through Robolectric against the local station server and checks what it
 * broadcasts, shows and plays. setUp starts that server, gives the shadow media player a duration
 * for each data source, puts fresh views into StaticData for the service to update, and records
 * every "custom-event-name" message in order. Each test either starts the service itself or
 * follows the main screen's reconnect dialog to the service start it requests. The tests then run
 * the main looper with Wait.until or playFor until a message arrives or playback has gone on for a
 * while.
 */
package com.obladex.hirufm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obladex.hirufm.util.StaticData;
import com.obladex.hirufm.util.StreamingService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

/** StreamingService buffers the station stand-in's stream and plays it on. */
@RunWith(RobolectricTestRunner.class)
public class StreamingServiceTest {

	/**
	 * One test instance holds the messages in broadcast order, so the final assertions also prove
	 * that no extra message arrived.
	 */
	private final List<String> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StationServer.start();
		// Every data source reports 60 s of media and no preparation delay, so prepare completes
		// when the looper next runs.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		Context app = RuntimeEnvironment.getApplication();
		// The service writes its "N Kb streamed" text, toggle image and progress into these static
		// views.
		StaticData.textStreamed = new TextView(app);
		StaticData.playButton = new ImageButton(app);
		StaticData.progressBar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				messages.add(intent.getStringExtra("message"));
			}
		}, new IntentFilter("custom-event-name"));
	}

	/**
	 * Only the intent with the "url" extra is passed, and the start id is 1; callers add further
	 * startCommand calls to deliver a second start to the same instance.
	 */
	private ServiceController<StreamingService> start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingService.class).putExtra("url", url);
		return Robolectric.buildService(StreamingService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theMainScreensReconnectStreamsPlaysOnAndTheToggleStopsIt() throws Exception {
		mRadioActivity activity = LiveRadioTest.startMainScreen(0).get();
		LiveRadioTest.waitUntilPlaying();
		// the device: a file lasts as long as the bytes it holds when prepared, at 5208 Kb in 216 s
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			File file = new File((String) ReflectionHelpers.getField(ds, "dataSource"));
			// Bytes are scaled by 216/5208 into milliseconds, so a 52080-byte file lasts 2160 ms.
			// A URL is not a file, so it keeps 60 s.
			return new ShadowMediaPlayer.MediaInfo(file.isFile() ? (int) (file.length() * 216 / 5208) : 60_000, 0);
		});
		LiveRadioTest.send("connection_error");
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Would you like to reconnect?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Problem..", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the start request, so the service is built from the recorded
		// intent and started by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.filter(i -> i.getComponent().getClassName().equals(StreamingService.class.getName())).findFirst().get();
		ServiceController<StreamingService> service = Robolectric.buildService(StreamingService.class, started)
				.create().startCommand(0, 1);

		Wait.until(() -> messages.contains("complete"));
		assertTrue(StaticData.MEDIAPLAYER.isPlaying());
		int kb = Integer.parseInt(StaticData.textStreamed.getText().toString().replace(" Kb streamed", ""));
		// With 5208 Kb to 216 s, 5208 * 5 / 216 is 120 in integer division, so at least about five
		// seconds of audio must be buffered.
		assertTrue("buffered " + kb, kb >= 5208 * 5 / 216);
		// For example, 130 Kb gives 13000 / 5208, which is a progress of 2.
		assertEquals(100 * kb / 5208, StaticData.progressBar.getProgress());
		assertEquals(R.drawable.middle_stop, LiveRadioTest.toggleImage(activity));
		// Four times the current file's length can only be played through if the service keeps
		// handing on newer buffered files.
		playFor(4 * StaticData.MEDIAPLAYER.getDuration());
		assertTrue(StaticData.MEDIAPLAYER.isPlaying());

		MediaPlayer streamed = StaticData.MEDIAPLAYER;
		activity.findViewById(R.id.btnTogglePlay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(streamed.isPlaying());
		assertEquals(R.drawable.middle_start, LiveRadioTest.toggleImage(activity));
		activity.findViewById(R.id.btnTogglePlay).performClick();
		playFor(3000);
		assertEquals(R.drawable.middle_stop, LiveRadioTest.toggleImage(activity));
		assertTrue(StaticData.MEDIAPLAYER.isPlaying());
		assertFalse(streamed.isPlaying());
		// Restarting must create a new player instead of resuming the stopped one.
		assertNotSame(streamed, StaticData.MEDIAPLAYER);

		// After destroy, the streamed count must stay unchanged for 300 ms of playing, which shows
		// that the download has stopped.
		service.destroy();
		String shown = StaticData.textStreamed.getText().toString();
		playFor(300);
		assertEquals(shown, StaticData.textStreamed.getText().toString());
		assertEquals("[connection_error, complete]", messages.toString());
	}

	/** Lets the device play for the given time while the download goes on in real time. */
	private static void playFor(int millis) throws InterruptedException {
		// Each 100 ms of looper time costs only 25 ms of real sleep, so the device clock runs four
		// times faster than the real-time download. For example, 3000 ms is 30 steps and about 750
		// ms of real time.
		for (int played = 0; played < millis; played += 100) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void destroyingTheServiceEndsDownloadAndPlayback() throws Exception {
		ServiceController<StreamingService> service = start(LiveRadioTest.STREAM_URL);
		Wait.until(() -> messages.contains("complete"));
		service.destroy();
		assertFalse(StaticData.MEDIAPLAYER.isPlaying());
		String shown = StaticData.textStreamed.getText().toString();
		playFor(300);
		assertEquals(shown, StaticData.textStreamed.getText().toString());
		assertEquals("[complete]", messages.toString());
	}

	@Test
	public void startingAgainStopsTheStreamAlreadyGoing() throws Exception {
		// the first stream is still buffering when the second start comes
		ServiceController<StreamingService> service = start(LiveRadioTest.STREAM_URL).startCommand(0, 2);
		Wait.until(() -> messages.contains("complete"));
		playFor(3000);
		// The second start replaced the first stream, which was still buffering, so only one
		// "complete" came even after three seconds of play.
		assertEquals(List.of("complete"), messages);
		MediaPlayer first = StaticData.MEDIAPLAYER;
		service.startCommand(0, 3);
		// The third start sends a second "complete" once its own stream is buffered.
		Wait.until(() -> messages.size() == 2);
		assertFalse(first.isPlaying());
		assertTrue(StaticData.MEDIAPLAYER.isPlaying());
		service.destroy();
	}

	@Test
	public void aServerNobodyAnswersGivesConnectionError() throws Exception {
		// StationServer.stop waits for the accept thread to finish, so the port is released and
		// the connection is refused.
		StationServer.stop();
		try {
			start(LiveRadioTest.STREAM_URL);
			Wait.until(() -> messages.contains("connection_error"));
		} finally {
			// The server is started again even if the wait fails, so that it is listening for
			// whatever runs next.
			StationServer.start();
		}
	}
}
