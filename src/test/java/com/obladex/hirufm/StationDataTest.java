/*
 * Tests that the line-up and podcast screens, WebService, DataEngine and RadioXmlParser show what
 * StationServer serves. Expected values are read back from the server itself through
 * schedule(day), songsAround and programAt, so the tests hold for whatever it serves on the day
 * and at the time they run. Tests with the server down stop it and start it again in finally, so
 * the next test finds it up. Screens fill their lists later, so most checks wait with Wait.until
 * for an adapter or a text.
 */
package com.obladex.hirufm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.obladex.hirufm.customClass.OnAirDetail;
import com.obladex.hirufm.model.SongModel;
import com.obladex.hirufm.webService.DataEngine;
import com.obladex.hirufm.webService.WebService;
import com.obladex.hirufm.xmlmanager.RadioXmlParser;

import java.time.Duration;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** What the screens and WebService read from the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StationDataTest {

	/**
	 * Handle to the running server, asked for the expected schedules and songs.
	 */
	private StationServer server;

	@Before
	public void setUp() throws Exception {
		server = StationServer.start();
	}

	/** Text of a view of row `position` that the list's adapter makes. */
	private static String cell(ListView list, int position, int id) {
		// Passing null as the old view builds a fresh row instead of reusing one.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); adding 5 and taking the remainder by 7
	 * turns Monday (2) into 0 and Sunday (1) into 6, so DAYS must list Monday first.
	 */
	private static String today() {
		return StationServer.DAYS[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7];
	}

	@Test
	public void lineUpTabsOpenOnTodayAndEachListsItsDay() throws Exception {
		TabHost tabs = Robolectric.setupActivity(TabMainProgramLineup.class).getTabHost();
		for (int day = 0; day < 7; day++) {
			// Each tab's tag is "tab" plus the day's first three letters, and its content intent
			// carries the day's index, 0 to 6, as "day".
			TabHost.TabSpec tab = shadowOf(tabs).getSpecByTag("tab" + StationServer.DAYS[day].substring(0, 3));
			assertEquals(day, shadowOf(tab).getContentAsIntent().getIntExtra("day", -1));
		}
		TabHost.TabSpec current = shadowOf(tabs).getCurrentTabSpec();
		// The tab selected at start must be today's.
		assertEquals(today().substring(0, 3),
				((TextView) shadowOf(current).getIndicatorAsView().findViewById(R.id.tabTitle)).getText().toString());

		Intent content = shadowOf(current).getContentAsIntent();
		assertEquals(TabSubTodayProgram.class.getName(), content.getComponent().getClassName());
		// The tab's content intent starts the day screen, as the TabHost would.
		TabSubTodayProgram day = Robolectric.buildActivity(TabSubTodayProgram.class, content).setup().get();
		ListView list = (ListView) day.findViewById(R.id.plistview);
		Wait.until(() -> list.getAdapter() != null);
		List<String[]> programs = server.schedule(today());
		assertEquals(programs.size(), list.getAdapter().getCount());
		// Schedule rows hold [1] start, [2] end and [3] name; the time cell joins start and end
		// with " - ".
		assertEquals(programs.get(2)[3], cell(list, 2, R.id.prog));
		assertEquals(programs.get(2)[1] + " - " + programs.get(2)[2], cell(list, 2, R.id.time));
	}

	@Test
	public void lineUpTabShowsAnErrorWhenTheServerIsDown() throws Exception {
		StationServer.stop();
		try {
			// With the station down, the day screen's load fails and shows the error toast.
			Robolectric.setupActivity(TabSubTodayProgram.class);
			Wait.until(() -> "Error! Try again.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StationServer.start();
		}
	}

	@Test
	public void podcastsPageInPlayPauseSeekDownloadAndReturn() {
		// 60 000 ms tracks that prepare at once, so the time text below can be worked out.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		ActivityController<PodcastActivity> controller = Robolectric.buildActivity(PodcastActivity.class).create();
		// page 2 is asked for only once page 1 is in, so the pages come in order
		assertEquals(2, controller.get().page_ID);
		PodcastActivity podcasts = controller.start().postCreate(null).resume().visible().get();
		GridView grid = (GridView) podcasts.findViewById(R.id.gridView1);
		// the first page fits on the screen, so its end is in view and the next pages follow
		Wait.until(() -> grid.getAdapter().getCount() == 6 && !podcasts.loadingMore);
		assertEquals("Throwback Hour", ((SongModel) grid.getAdapter().getItem(4)).getSongName());

		grid.performItemClick(null, 1, 1);
		TextView nowPlaying = (TextView) podcasts.findViewById(R.id.txtNowPlay);
		// The label reads "Loading..." until the posted preparation runs, then "Now Playing", with
		// the picked item's title.
		assertEquals("Loading...", nowPlaying.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Now Playing", nowPlaying.getText().toString());
		assertEquals("Interview Special", ((TextView) podcasts.findViewById(R.id.txtSong)).getText().toString());

		View play = podcasts.findViewById(R.id.imgPlay);
		play.performClick();
		assertEquals(R.drawable.ic_play_podcast, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.ic_pause_podcast, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());

		SeekBar seek = (SeekBar) podcasts.findViewById(R.id.seekBar);
		// Progress 50 must land at half the 60 000 ms track, 30 000 ms, shown as "0:30/1:00" once
		// 150 ms of looper time lets the progress tick redraw the time.
		seek.setProgress(50);
		podcasts.onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals("0:30/1:00", ((TextView) podcasts.findViewById(R.id.txtTime)).getText().toString());

		// The request is looked up by the id the screen kept in downloadId; its file goes to the
		// Station_Podcast folder under the file's own name.
		podcasts.findViewById(R.id.imgDownload).performClick();
		DownloadManager downloads = (DownloadManager) podcasts.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(downloads).getRequest(podcasts.downloadId);
		assertEquals("http://www.station.example/podcasts/files/episode.mp3", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().toString().endsWith("/Station_Podcast/episode.mp3"));

		// Back returns RESULT_OK with "110", the result LiveRadioTest feeds to the main screen to
		// restart the radio.
		podcasts.findViewById(R.id.titleBackBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(podcasts).getResultCode());
		assertEquals("110", shadowOf(podcasts).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void closingPodcastsWhilePlayingEndsTheProgressTicks() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		// as on a device, a released player throws when it is used
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		ActivityController<PodcastActivity> controller = Robolectric.buildActivity(PodcastActivity.class).setup();
		PodcastActivity podcasts = controller.get();
		GridView grid = (GridView) podcasts.findViewById(R.id.gridView1);
		Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6 && !podcasts.loadingMore);
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		// The screen is destroyed while playing, and 300 ms more of looper time runs any tick
		// still scheduled; one that used the released player would throw and fail the test, which
		// has no other assert.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void podcastErrorsShowInTheResultText() throws Exception {
		StationServer.stop();
		try {
			// The podcast screen reports a failed load in txtResult rather than in a toast.
			PodcastActivity podcasts = Robolectric.setupActivity(PodcastActivity.class);
			TextView result = (TextView) podcasts.findViewById(R.id.txtResult);
			Wait.until(() -> "Please check the internet connection.".equals(result.getText().toString()));
		} finally {
			StationServer.start();
		}
	}

	@Test
	public void soapLineUpShowsTodayThenTheChosenDay() throws Exception {
		ProgramLineUp lineUp = Robolectric.setupActivity(ProgramLineUp.class);
		ListView list = (ListView) lineUp.findViewById(R.id.programlineUpListView);
		List<String[]> today = server.schedule(today());
		Wait.until(() -> list.getAdapter().getCount() == today.size());
		// SOAP line-up rows hold the name at [3] and the type at [5].
		assertEquals(today.get(1)[3], cell(list, 1, R.id.programNameTxt));
		assertEquals(today.get(1)[5], cell(list, 1, R.id.programTypeTxt));

		// Choosing a day from the menu reloads the list later; the wait covers the count, the
		// first row and the title, which starts with the day name and " (".
		lineUp.onOptionsItemSelected(new RoboMenuItem(R.id.saturday));
		List<String[]> saturday = server.schedule("Saturday");
		Wait.until(() -> list.getAdapter().getCount() == saturday.size()
				&& cell(list, 0, R.id.programNameTxt).equals(saturday.get(0)[3])
				&& ((TextView) lineUp.findViewById(R.id.titleText)).getText().toString().startsWith("Saturday ("));
		assertEquals(saturday.get(2)[1], cell(list, 2, R.id.startTimeTxt));
	}

	@Test
	public void closingALineUpWhileItLoadsClosesItsDialog() {
		// Each screen is destroyed right after create, while its load is still under way; its wait
		// dialog must be closed by then.
		ListView soap = (ListView) Robolectric.buildActivity(ProgramLineUp.class).create().destroy().get()
				.findViewById(R.id.programlineUpListView);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ListView week = (ListView) Robolectric.buildActivity(ProgramLineUp_2.class).create().destroy().get()
				.findViewById(R.id.programlineUpListView);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView day = (ListView) Robolectric.buildActivity(TabSubTodayProgram.class).create().destroy().get()
				.findViewById(R.id.plistview);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the replies still come to the closed screens
		Wait.until(() -> soap.getAdapter().getCount() > 0 && week.getAdapter() != null && day.getAdapter() != null);
	}

	@Test
	public void jsonWeekLineUpShowsTodayThenTheChosenDay() throws Exception {
		// The JSON screen titles itself with the bare day name and lists that day.
		ProgramLineUp_2 lineUp = Robolectric.setupActivity(ProgramLineUp_2.class);
		ListView list = (ListView) lineUp.findViewById(R.id.programlineUpListView);
		TextView title = (TextView) lineUp.findViewById(R.id.titleText);
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(today(), title.getText().toString());
		assertEquals(server.schedule(today()).size(), list.getAdapter().getCount());

		lineUp.findViewById(R.id.btnOption).performClick();
		// No wait after choosing Tuesday: title and rows change at once from data already loaded,
		// and here the type sits at [4].
		lineUp.onOptionsItemSelected(new RoboMenuItem(R.id.tuesday));
		List<String[]> tuesday = server.schedule("Tuesday");
		assertEquals("Tuesday", title.getText().toString());
		assertEquals(tuesday.size(), list.getAdapter().getCount());
		assertEquals(tuesday.get(1)[3], cell(list, 1, R.id.programNameTxt));
		assertEquals(tuesday.get(1)[1], cell(list, 1, R.id.startTimeTxt));
		assertEquals(tuesday.get(1)[2], cell(list, 1, R.id.endTimeTxt));
		assertEquals(tuesday.get(1)[4], cell(list, 1, R.id.programTypeTxt));
	}

	@Test
	public void jsonWeekLineUpShowsAnEmptyDayWhenNothingCame() throws Exception {
		StationServer.stop();
		try {
			ProgramLineUp_2 lineUp = Robolectric.setupActivity(ProgramLineUp_2.class);
			// With no data, the wait dialog still closes; choosing a day then shows an empty list
			// and still sets the title.
			Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
			lineUp.onOptionsItemSelected(new RoboMenuItem(R.id.tuesday));
			assertEquals(0, ((ListView) lineUp.findViewById(R.id.programlineUpListView)).getAdapter().getCount());
			assertEquals("Tuesday", ((TextView) lineUp.findViewById(R.id.titleText)).getText().toString());
		} finally {
			StationServer.start();
		}
	}

	@Test
	public void onAirDetailsAgreeWithTheStandInsPlaylistAndSchedule() throws Exception {
		WebService service = AppController.getWebService();
		long now = System.currentTimeMillis();
		OnAirDetail detail = service.GetOnAirDetails();
		// songsAround(now, 1, 1) returns one song before, the current one and one after, so index
		// 1 is on air; song rows hold [0] artist, [1] title and [2] start time.
		List<String[]> songs = server.songsAround(now, 1, 1);
		// Program rows hold [1] start hour, [3] name and [4] the DJs separated by commas, so "A,
		// B" gives two DJs with "A" first.
		String[] program = server.programAt(now);

		assertEquals(songs.get(1)[1], detail.getOnAirSong().getTitle());
		assertEquals(songs.get(1)[0], detail.getOnAirSong().getArtist());
		assertEquals(songs.get(1)[2], detail.getOnAirSong().getStartTime());
		assertEquals(1, detail.getLastSongs().length);
		assertEquals(songs.get(0)[1], detail.getLastSongs()[0].getTitle());
		assertEquals(1, detail.getNextSongs().length);
		assertEquals(songs.get(2)[1], detail.getNextSongs()[0].getTitle());
		assertEquals(program[3], detail.getCurrentProgram().getName());
		assertEquals(program[1], detail.getCurrentProgram().getFromHour());
		assertEquals(program[4].split(",\\s*").length, detail.getDjs().length);
		assertEquals(program[4].split(",\\s*")[0], detail.getDjs()[0].getName());

		// The three song queries give maps with the text under "string", the key DataEngine uses
		// when no attribute names are given.
		assertEquals(StationServer.streamTitle(songs.get(1)), service.GetNowPlayingSong().get(0).get("string"));
		assertEquals(StationServer.streamTitle(songs.get(1)), service.GetProgramSong().get(0).get("string"));
		assertEquals(StationServer.streamTitle(songs.get(0)), service.GetLastPlayedSong().get(0).get("string"));
	}

	@Test
	public void webServiceGivesNullsWhenTheServerIsDown() throws Exception {
		StationServer.stop();
		try {
			// A new WebService rather than the app's shared one.
			WebService service = new WebService();
			assertNull(service.GetProgram("1/1/2026"));
			// The on-air details still come back as an object, with its parts null.
			OnAirDetail detail = service.GetOnAirDetails();
			assertNull(detail.getOnAirSong());
			assertNull(detail.getDjs());
			assertNull(service.GetNowPlayingSong());
		} finally {
			StationServer.start();
		}
	}

	@Test
	public void dataEngineReadingRules() {
		DataEngine engine = new DataEngine();
		String[] attributes = { "TITLE", "ARTIST" };
		// Each SONG element becomes one Hashtable keyed by the listed attributes; an attribute the
		// element lacks is stored as "" rather than left out.
		List<Hashtable<String, String>> songs = engine.readObjectsFromString(attributes,
				"<SONG><TITLE>A</TITLE></SONG><SONG><TITLE>B</TITLE><ARTIST>C</ARTIST></SONG>", "SONG");
		assertEquals(2, songs.size());
		assertEquals("A", songs.get(0).get("TITLE"));
		assertEquals("", songs.get(0).get("ARTIST"));
		assertEquals("C", songs.get(1).get("ARTIST"));

		// With null attributes, each element's text is stored under "string".
		assertEquals("[{string=a}, {string=b}]",
				engine.readObjectsFromString(null, "<S>a</S><S>b</S>", "S").toString());
		// An empty element name reads the whole string as one object.
		assertEquals("X", engine.readObjectsFromString(attributes, "<TITLE>X</TITLE>", "").get(0).get("TITLE"));
		// No matching element gives an empty list.
		assertTrue(engine.readObjectsFromString(attributes, "<OTHER/>", "SONG").isEmpty());
	}

	@Test
	public void streamFeedGivesTheStreamUrl() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The parser reads the feed at the xmlUrl resource and must return the address the live
		// tests expect the player to stream.
		assertEquals(LiveRadioTest.STREAM_URL, new RadioXmlParser(app.getString(R.string.xmlUrl)).getStremingUrl());
	}
}
