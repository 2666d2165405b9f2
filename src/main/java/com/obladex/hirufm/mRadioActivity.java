/*
 * Runs the radio player screen, which plays a live stream through a bound MusicService and gives
 * the user volume, swipe and menu controls. On create it binds to MusicService and requests a JSON
 * array holding the stream URL. The reply clicks the toggle button, which sends a play message to
 * the service and starts a timer that shows buffering percentages until a STREAM_PLAY broadcast
 * arrives. A second path, used by the quality dialog and by the handler's message 0, passes the
 * URL to StreamingService and shares views through StaticData. Local "custom-event-name"
 * broadcasts, call-state changes and the exit dialog all stop, restart or close playback.
 */
package com.obladex.hirufm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obladex.hirufm.customClass.DJ;
import com.obladex.hirufm.customClass.OnAirDetail;
import com.obladex.hirufm.customClass.Program;
import com.obladex.hirufm.customClass.Song;
import com.obladex.hirufm.myvolley.VolleyObjectResponseListener;
import com.obladex.hirufm.myvolley.VolleyObjectUtils;
import com.obladex.hirufm.requests.MakeRequestActivity;
import com.obladex.hirufm.service.MusicService;
import com.obladex.hirufm.service.constant.BroadcastAction;
import com.obladex.hirufm.service.constant.BundleArg;
import com.obladex.hirufm.util.NetworkModule;
import com.obladex.hirufm.util.StaticData;
import com.obladex.hirufm.util.StreamingService;
import com.obladex.hirufm.webService.WebService;
import com.obladex.hirufm.xmlmanager.RadioXmlParser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity of MRadio
 *
 * @class mRadioActivity
 * Features: MRadio live streaming URLs From remote server
 */

public class mRadioActivity extends Activity implements GestureDetector.OnGestureListener, ServiceConnection {

	/**
	 * Swipe limits for onFling: the distance is in pixels along X, and the velocity is the
	 * pixels-per-second value that GestureDetector reports.
	 */
	private static final int SWIPE_MIN_DISTANCE = 20;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private ViewFlipper flipper;
	private GestureDetector gestureScanner;
	private Animation animFlipInPrevious;
	private Animation animFlipOutPrevious;
	private Animation animationFlipInNext;
	private Animation animationFlipOutNext;
	ListView listView; 
	AlertDialog levelDialog;
	AudioManager audioManager; 
	RelativeLayout btnImgRequests,btnImgProgramms;
	/**
	 * Current music-stream volume, kept in step by both the seek bar listener and dispatchKeyEvent
	 * so the keys step from the slider's value.
	 */
	int curVolume;
	View importPanel;
	TextView nowShowingTextView;
	String strMsg;
	MediaPlayer mediaPlayer; 
	ArrayAdapter<String> adapter; 
	int selectedPosition;
	boolean isFetched = false;
	private StreamingMediaPlayer audioStreamer;
	SeekBar sbVolume;
	Button slideHandleButton;
	ImageButton btnTogglePlay,imgBtnLeft,imgBtnRight;
	SlidingDrawer slidingDrawer;
	TextView tvPlaying;
	TextView tvPlayed;
	TextView tvPlayingTitle;
	TextView tvPlayedTitle;
	TextView tvWillPlay;
	TextView tvWillPlayTitle;
	TextView tvDJ;
	TextView tvProgramName;
	TextView tvLoading;
	/**
	 * Track, program and DJ texts filled by fetchSong. gPlaying holds the last seen on-air title,
	 * so a repeated title counts as no change.
	 */
	String gSongTitle,gSong,gUpcomingSong,gUpcomingSongTitle,gSongPlayed,gSongPlayedTitle,gPlaying,gPlayingTitle,gDJ,gProgramName; 
	AdView mAdView;
	
	private Button streamButton;
	private ImageButton playButton;
	private TextView textStreamed;
	
	/**
	 * The buffering timer and its task. startTimer recreates both, and stoptimertask cancels the
	 * timer and clears it to null.
	 */
	TimerTask timerTask;
	Timer timer;
	 
	
	LinearLayout layoutSongDetail;
	PhoneStateListener listener;
	
	/**
	 * Registers a call-state listener on the telephony service. onDestroy removes it again with
	 * LISTEN_NONE, so onCreate must have run this first.
	 */
	private void phoneStateListener() {
		// telephonyManager
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// create a new listener
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Rules for calls: ringing always stops playback. Returning to idle restarts it
				// only if isStreamingStart is set, which happens after the stream URL was fetched
				// or StreamingService was started. playStream clears it when there is no
				// connection. Off-hook, as for an outgoing call, stops what is playing.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (isStreamingStart) {
						playStream();
						btnTogglePlay.setImageResource(R.drawable.middle_stop);
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					stopStream();
					btnTogglePlay.setImageResource(R.drawable.middle_start);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (isStreamPlaying) {
						stopStream();
						btnTogglePlay.setImageResource(R.drawable.middle_start);
					}
					break;
				}
			}
		};
		// register phone listener
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	TelephonyManager telephonyManager;
	private String streamUrl;
	/**
	 * Progress dialog shown while a URL is fetched or the stream starts. Each getStreamURL or
	 * fetchHiruStream call replaces it with a new one, and later dismiss or show calls act on the
	 * latest.
	 */
	private ProgressDialog pd;
	private boolean isPlaying;
	private boolean isStreamingStart;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// setContentView has to run before any findViewById below, since every view lookup depends
		// on the inflated main layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The local receiver gets status strings from the streaming side under the action
		// "custom-event-name". It is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("custom-event-name"));

		// ========== Context & Service =================
		mContext = getApplicationContext();
		// The binding uses the application context, so the unbind in onDestroy goes through the
		// same mContext. The play and stop messages only reach the service once onServiceConnected
		// has stored the Messenger.
		mContext.bindService(new Intent(mContext, MusicService.class), mRadioActivity.this, BIND_AUTO_CREATE);

		// -------volume change from UI
		importPanel = ((ViewStub) findViewById(R.id.viewStub_volumeControl))
				.inflate();
		importPanel.setBackgroundColor(0x32323200);
		importPanel.setVisibility(View.INVISIBLE);
		
		 nowShowingTextView = (TextView) findViewById(R.id.now_playing_textview);

		listView = (ListView) findViewById(R.id.listView1);

		// The order of the drawer menu comes from this string array. The click handler below
		// branches on the raw positions, so reordering the array changes what each item does.
		String[] programList = getResources().getStringArray(R.array.program_list);

		adapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.list_item, programList);

		listView.setAdapter(adapter);
		mAdView = (AdView) findViewById(R.id.adView);
	    mAdView.loadAd(new AdRequest.Builder().build());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Logs with the item text as the tag.
				Log.e(adapter.getItem(position), "IDDD");
				slidingDrawer.close();
				
				// Each position from 0 to 10 maps to one action: exit dialog, request screen,
				// program lineup, web pages, about screen, the background notification and others.
				// The text comparison with "Podcast" is reached only for positions above 10.
				if (position == 10) {
					exitMessage();
				} else if(position == 1) {
					Intent intent = new Intent(getApplicationContext(), MakeRequestActivity.class);
					startActivity(intent);
				} else if(position == 2) {
					Intent intent = new Intent(getApplicationContext(), TabMainProgramLineup.class);
					startActivity(intent);
				} else if(position == 3) {
					Uri uri = Uri.parse("http://www.radio-site.example/mobile/program/");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}else if(position == 0) {
					slidingDrawer.close();
				}else if(position == 8) {
					Uri uri = Uri.parse("http://www.developer-site.example/privacy_policy.php");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (position == 4) {
					Uri uri = Uri.parse("http://www.radio-site.example/mobile/music/");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (position == 7) {
					Intent intent = new Intent(mRadioActivity.this, AboutUsActivity.class);
					startActivity(intent);
				} else if (position == 6) {
					Uri uri = Uri.parse(getResources().getString(R.string.ser_fb_url));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (position == 9) {
					setNotification();
				} else if (position == 5) {
					Uri uri = Uri.parse(getResources().getString(R.string.news_url));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}else if (adapter.getItem(position).equals("Podcast")) {
					
					// Before the podcast screen opens, live playback is stopped and
					// isButtonPressed is set. The result comes back to onActivityResult under
					// request code 1.
					if (isStreamPlaying) {
						stopStream();
						btnTogglePlay.setImageResource(R.drawable.middle_start);
						isButtonPressed = true;
					}
					Intent intent = new Intent(mRadioActivity.this, PodcastActivity.class);
					startActivityForResult(intent, 1);
				} 
			}
		});

		 

		// The activity is its own OnGestureListener. Only onFling acts, and the flipper's touch
		// listener feeds this detector.
		gestureScanner = new GestureDetector(this);
		
		
		 animationFlipInNext = AnimationUtils.loadAnimation(this, R.anim.flipin_next);
		 animationFlipOutNext = AnimationUtils.loadAnimation(this, R.anim.flipout_next);
		 animFlipInPrevious = AnimationUtils.loadAnimation(this, R.anim.flipin_previous);
		 animFlipOutPrevious = AnimationUtils.loadAnimation(this, R.anim.flipout_previous);

		// isFetched is only set to false in this code, so the player branch in fetchSong that
		// depends on it is skipped.
		isFetched = false;

		 btnTogglePlay = (ImageButton) findViewById(R.id.btnTogglePlay);
		btnImgRequests=(RelativeLayout) findViewById(R.id.btnImgRequests);
		 btnImgProgramms=(RelativeLayout) findViewById(R.id.btnImgProgramms);
		 sbVolume = (SeekBar) findViewById(R.id.sbVolume);
		 slideHandleButton = (Button) findViewById(R.id.slideHandleButton);
		 slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		
		
		
		layoutSongDetail= (LinearLayout) findViewById(R.id.layoutSongDetail);
		layoutSongDetail.setBackgroundColor(0x64000000);
		flipper=(ViewFlipper) findViewById(R.id.ViewFlipper1);
		
		// Returning true makes the flipper consume every touch. Each event goes to the gesture
		// detector, which needs the whole down-move-up sequence to detect a fling.
		flipper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureScanner.onTouchEvent(event);
				return true;
			}
		});

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {

			}
		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {

			}
		});
		 imgBtnLeft = (ImageButton) findViewById(R.id.imgBtnLeft);
		 imgBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left arrow uses the same animations and direction as a right-to-left swipe
				// in onFling.
				flipper.setInAnimation(animFlipInPrevious);
				flipper.setOutAnimation(animFlipOutPrevious);
				flipper.showPrevious();
			}
		});
		
		 imgBtnRight = (ImageButton) findViewById(R.id.imgBtnRight);
		imgBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flipper.setInAnimation(animationFlipInNext);
				flipper.setOutAnimation(animationFlipOutNext);
				flipper.showNext();
			}
		});

		

		// isStreamPlaying chooses the action: false plays and shows the stop icon, true stops and
		// shows the start icon. getStreamURL also triggers this button with performClick.
		btnTogglePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!isStreamPlaying) { 
					
					playStream();
					btnTogglePlay.setImageResource(R.drawable.middle_stop);
				}else {
					stopStream(); 
					btnTogglePlay.setImageResource(R.drawable.middle_start);
				}
			}
		});
		
		btnImgRequests.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Shows either the volume panel or the blinking now-playing text, never both.
				// Hiding the text also clears its animation, and showing it restarts the
				// animation.
				if (importPanel.isShown()) {
					importPanel.setVisibility(View.INVISIBLE);
					startNowPlayingTextAnimation();
					nowShowingTextView.setVisibility(View.VISIBLE);
				}else {
					importPanel.setVisibility(View.VISIBLE);
					 nowShowingTextView.setVisibility(View.INVISIBLE);
					 nowShowingTextView.setAnimation(null);
				}
			}
		});
		
		btnImgProgramms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The programs button toggles the sliding drawer. The back key and menu clicks
				// close it too.
				if (slidingDrawer.isOpened()) {
					slidingDrawer.close();

				}else {
					slidingDrawer.open();
				}
			}
		});

		// The seek bar range is 0 to the stream's maximum volume and starts at the current volume.
		// For example, a maximum of 15 and a current volume of 7 put the thumb at 7 of 15.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		sbVolume.setMax(maxVolume);
		sbVolume.setProgress(curVolume);
		sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				importPanel.setVisibility(View.INVISIBLE);
				startNowPlayingTextAnimation();
				nowShowingTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This also runs when setProgress is called from code, for example from the volume
				// keys. Flag 0 changes the volume without showing the system volume UI. The volume
				// keys go on from the value set here.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				curVolume = progress;

			}
		});

		tvPlaying = (TextView) findViewById(R.id.txtNowPlayingSong);
		tvPlayed = (TextView) findViewById(R.id.txtPlayedSong);
		tvPlayingTitle = (TextView) findViewById(R.id.txtNowPlayingSongTitle);
		tvPlayedTitle = (TextView) findViewById(R.id.txtPlayedSongTitle);
		tvWillPlayTitle = (TextView) findViewById(R.id.txtUpcomingSongTitle);
		tvWillPlay = (TextView) findViewById(R.id.txtUpcomingSong);
		tvDJ = (TextView) findViewById(R.id.txtDJ);
		tvProgramName = (TextView) findViewById(R.id.txtProgramName);
		tvLoading = (TextView) findViewById(R.id.txtLoading);
		tvLoading.setVisibility(View.INVISIBLE);

		// Empty strings, not null, so the equals check in fetchSong can compare the first fetched
		// title against gPlaying.
		gSong = "";
		gSongTitle = "";
		gUpcomingSong = "";
		gUpcomingSongTitle = "";
		gSongPlayed = "";
		gSongPlayedTitle = "";
		gPlaying = "";
		gPlayingTitle = "";
		gDJ = "";
		gProgramName = "";

		textStreamed = (TextView) findViewById(R.id.text_kb_streamed);
		streamButton = (Button) findViewById(R.id.button_stream);
		playButton = (ImageButton) findViewById(R.id.button_play);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// The URL request shows the progress dialog and may finish before MusicService is bound.
		// The phone listener is registered last, after btnTogglePlay exists, because its callbacks
		// change that button's icon.
		getStreamURL();
		phoneStateListener(); 
		 
		startNowPlayingTextAnimation();
	}

	@Override
	protected void onDestroy() {
		// The ad is destroyed before super.onDestroy. After it, StreamingService is stopped if it
		// is still running, the MusicService binding is released, and both listeners are removed.
		if (mAdView != null) {
	      mAdView.destroy();
	    }
		super.onDestroy();

		if (isMyServiceRunning()) {
			removeAllServices();
		}
		
		mContext.unbindService(mRadioActivity.this);
		// A closed screen no longer answers the service's broadcasts or the phone's calls.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
	}
	
	 
	/** Called when the activity is PAUSED */
	@Override
	public void onPause() { 
	  if (mAdView != null) {
	    mAdView.pause();
	  }
	  super.onPause();
	}

	/** Called when the activity is RESUMED */
	@Override
	public void onResume() { 
	  super.onResume();
	  if (mAdView != null) {
	    mAdView.resume();
	  }
	}

	/**
	 * Runs fetchSong on a low-priority background thread, because the web service call blocks.
	 */
	void fetchData() {
		Thread t0 = new Thread(new Runnable() {
			public void run() {
				fetchSong();
			}

		});
		t0.setPriority(Thread.MIN_PRIORITY);
		t0.start();
	}

	/**
	 * Gets the on-air details from the shared web service. It refreshes the cached texts only when
	 * the on-air title changed or there is no on-air song, and then posts message 0 to the
	 * handler, which starts StreamingService. A null result does nothing.
	 */
	void fetchSong() {
		 
		WebService wsService = AppController.getWebService();
		boolean isUpdated = true;

		OnAirDetail objOnAir = wsService.GetOnAirDetails();

		if (isFetched && !mediaPlayer.isPlaying()) {
			mediaPlayer.getCurrentPosition();
			mediaPlayer.start();
		}

		if (objOnAir != null) {
			if (objOnAir.getOnAirSong() != null) {
				String currentPlaying = objOnAir.getOnAirSong().getTitle();

				// For example, if gPlaying is "A" and the service reports "A" again, isUpdated
				// goes false and neither the texts nor the handler message change. A report of "B"
				// stores "B" and its artist.
				if (!currentPlaying.equals(gPlaying)) {
					gPlaying = currentPlaying;
					gPlayingTitle = objOnAir.getOnAirSong().getArtist();
				} else {
					isUpdated = false;
				}
			} else {
				// No current song clears both fields and still counts as an update, so the rest of
				// the details are refreshed.
				gPlaying = "";
				gPlayingTitle = "";
				isUpdated = true;
			}

			if (isUpdated) {
				
				// Only the first entry of each array is read: the most recent played song, the
				// next song and the first DJ.
				if (objOnAir.getLastSongs()!=null) {
					Song[] songS = objOnAir.getLastSongs();
					gSongPlayed = songS[0].getTitle();
					gSongPlayedTitle = songS[0].getArtist();
				}
				if (objOnAir.getNextSongs()!=null) {
					Song[] songS = objOnAir.getNextSongs();
					gUpcomingSong = songS[0].getTitle();
					gUpcomingSongTitle = songS[0].getArtist();
				}

				if (objOnAir.getCurrentProgram() != null) {
					Program program =  objOnAir.getCurrentProgram();
					gProgramName = program.getName();
				}
				
				if (objOnAir.getDjs() != null) {
					DJ[] djS = objOnAir.getDjs();
					gDJ = djS[0].getName();
				}
				
				// Message 0 makes the main thread dismiss pd, show the loading label and call
				// startStreamingAudio.
				handler.sendEmptyMessage(0);
			}
		}

	}

	private boolean isButtonPressed;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume and back keys are handled here and always report the event as consumed. All other
		// keys go to the default dispatch.
		boolean isEventProcessed = true;
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		switch (keyCode) {
		// Volume up acts on key release, one step per press, and stops at the seek bar maximum.
		// For example, 15 of 15 stays at 15. Setting the progress also fires onProgressChanged,
		// which sets the same volume again.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				if (curVolume < sbVolume.getMax()) {
					curVolume++;
				}
				sbVolume.setProgress(curVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						curVolume, 0);
			}
			break;
		// Volume down acts on key press and stops at 0, so the volume never goes negative.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				if (curVolume > 0) {
					curVolume--;
				}
				sbVolume.setProgress(curVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						curVolume, 0);
			}
			break;
		// Back closes an open drawer first. Only with the drawer closed does it ask whether to
		// exit.
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN) {
				if (slidingDrawer.isOpened()) {
					slidingDrawer.close();
				} else {
					exitMessage();
				}
			}
			break;
		default:
			// Keys other than volume and back keep their normal behaviour.
			isEventProcessed = super.dispatchKeyEvent(event);
			break;
		}
		return isEventProcessed;
	}

	 
	/**
	 * Asks before closing. The dialog can't be cancelled, so only Yes or No dismisses it.
	 */
	private void exitMessage() {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mRadioActivity.this);

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Yes stops the shared StaticData player when it exists and is playing.
						// finish then leads to onDestroy, which stops StreamingService and unbinds
						// MusicService.
						if (StaticData.MEDIAPLAYER != null && StaticData.MEDIAPLAYER.isPlaying()) {
							StaticData.MEDIAPLAYER.pause();
							StaticData.MEDIAPLAYER.stop();
						}
						mRadioActivity.this.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// 3. Get the AlertDialog from create()
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		try {

			// For example, a start at x=300 and an end at x=250 is a 50 px right-to-left move,
			// over 20. With a velocity of -400, whose absolute value is over 100, it shows the
			// previous view. Any exception is caught, and the flipper stays as it is.
			if (e1.getX() > e2.getX() && Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// right to left swipe
				flipper.setInAnimation(animFlipInPrevious);
				flipper.setOutAnimation(animFlipOutPrevious);
				flipper.showPrevious();
			} else if (e1.getX() < e2.getX() && (e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flipper.setInAnimation(animationFlipInNext);
				flipper.setOutAnimation(animationFlipOutNext);
				flipper.showNext();
			}

		} catch (Exception e) {
			// nothing
		}
		// Returns false even after flipping the view.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) { 

	}

	/**
	 * Reports scrolls as handled without acting on them.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) { 

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) { 

		return true;
	}

	@Override

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	  
	}
	
	ProgressBar progressBar;
	private Context mContext;
	private boolean isPlayerStarting;
	private Messenger mPlayerMessenger;
	private boolean mIsBound = false;
	
	
	
	
	/**
	 * Handles status strings from the streaming side. "complete" closes the progress dialog, a
	 * streaming error closes it and offers a retry, and a connection error offers a reconnect. Any
	 * other message, and a missing one, makes message.equals throw, since the extra is read
	 * without a null check.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			Log.d("receiver", "Got message: " + message);
			if (message.equals("complete")) {
				pd.dismiss();
				isPlayerStarting = false;
			} else if(message.equals("sreaming_error")){
				System.out.println(" sreaming_error ");
				pd.dismiss();
				showStreamingIssueMessage();
			} else if(message.equals("connection_error")){
				showConnectionProblem();
			}else{
				// Any other string, for example a restart request, calls playStream again, which
				// sends a new play message to MusicService.
				playStream();
			}
		}
	};
	 /**
	  * Runs on the main thread that created the activity, so background threads and the timer
	  * change views through it.
	  */
	 private  Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 comes from fetchSong and from fetchHiruStream when a URL is set. It starts
			// StreamingService with the current streamUrl.
			case 0:
				pd.dismiss();
				tvLoading.setVisibility(View.VISIBLE);
				startStreamingAudio();
				break;
			// Message 1 means fetchHiruStream found no URL. The only button closes the activity.
			case 1:
				pd.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mRadioActivity.this);
				builder.setMessage("Streaming server error. Please try it again.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										mRadioActivity.this.finish();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();

				break;

			}
		}
	};

	/**
	 * Fetches a JSON array from the stream-URL resource with Volley. The listener callbacks run on
	 * the main thread, so they can touch dialogs and views.
	 */
	private void getStreamURL() {

		String url =  getResources().getString(R.string.ser_stream_url);

		pd = ProgressDialog.show(this, "", "Please Wait..");

		VolleyObjectUtils.make_jArrRequest(
				getApplicationContext(),
				url, new VolleyObjectResponseListener() {

					@Override
					public void onError(Object mError) {
						// On failure only a toast is shown. streamUrl stays null and
						// isStreamingStart stays false, so returning to idle after a call does not
						// restart playback. A later play tap asks for the URL again.
						pd.dismiss();
						Toast.makeText(mRadioActivity.this, "Streaming server error. Please try it again.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(Object mResponse) {
						pd.dismiss();
						JSONArray jArr = (JSONArray) mResponse;
						try {
							// The URL is the second value of the first inner array. For example,
							// [["a","b"]] gives "b". A different shape throws JSONException and
							// shows the same toast as a network error.
							JSONArray jArrStream = jArr.getJSONArray(0);
							streamUrl = jArrStream.getString(1);
							Log.i("streamUrl", streamUrl);
							
							// With isStreamPlaying still false at this point, the click starts
							// playback. The flag set after it lets the phone listener resume the
							// stream when a call ends.
							btnTogglePlay.performClick();
							isStreamingStart = true;
						
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mRadioActivity.this, "Streaming server error. Please try it again.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Gets a stream URL on a background thread, since the XML parser may use the network, then
	 * reports to the handler with message 0 or 1. The tag argument is not read.
	 */
	private void fetchHiruStream(String tag) {
		pd = ProgressDialog.show(this, "", "Please Wait..");

		Thread t0 = new Thread(new Runnable() {

			public void run() {
				String streamURL = getResources().getString(R.string.xmlUrl);
				RadioXmlParser myXmlParser = new RadioXmlParser(streamURL);

				streamUrl = myXmlParser.getStremingUrl(); 
				streamUrl = "http://cdn.example/radio/playlist.m3u8";

				// This check picks the handler message: 0 starts StreamingService, and 1 shows the
				// error dialog that closes the screen.
				if (streamUrl != null) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}

			}

		});

		t0.start();
	}




	
	/**
	 * Starts the StreamingService path. It resets any shared player, publishes the views, shows pd
	 * and starts the service with the URL under the extra key "url". Any exception is only logged.
	 */
	private void startStreamingAudio() {
		try {
			System.out.println(" startStreamingAudio method call "+StaticData.MEDIAPLAYER);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			// The player in StaticData outlives this activity, so a leftover one is stopped and
			// reset before a new stream begins.
			if (StaticData.MEDIAPLAYER != null) { 
				StaticData.MEDIAPLAYER.stop();
				StaticData.MEDIAPLAYER.reset();
			}
			// The toggle button, progress bar and loading label go into StaticData's static
			// fields, so other code, such as the service, can reach this screen's views.
			StaticData.playButton=btnTogglePlay;
			StaticData.progressBar=progressBar;
			StaticData.textStreamed=tvLoading;
			// pd stays up until a "complete" or "sreaming_error" broadcast dismisses it, or goes at
			// once when there is no connection to start the service with.
			pd.show();
			Intent intent = new Intent(mRadioActivity.this, StreamingService.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", streamUrl);
			intent.putExtras(bundle);
			// The service only starts when the connection check passes, and only then is
			// isStreamingStart set. Otherwise the dialog closes without any message.
			if (NetworkModule.checkInternetConnection(this, true, true)) {
				startService(intent);
				isStreamingStart = true;
			} else {
				pd.dismiss();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
		}
	}
	
	/**
	 * Posts notification 0, whose tap reopens this activity and then removes the notification, and
	 * sends the user to the home screen. Nothing stops playback here, so the stream keeps running
	 * in the background.
	 */
	private void setNotification() {
		
		Intent notificationIntent = new Intent(this, mRadioActivity.class);
		// The pending intent uses request code 0 and no flags, so repeated calls reuse a matching
		// pending intent.
		PendingIntent intent = PendingIntent.getActivity(this, 0,
		notificationIntent, 0);

		Notification notification = new NotificationCompat.Builder(this)
		     .setTicker(getResources().getString(R.string.app_name))
		 	.setSmallIcon(R.drawable.icon)
		     .setContentTitle(getResources().getString(R.string.app_name))
		     .setContentText("Listening "+getResources().getString(R.string.app_name)+" Radio")
		     .setContentIntent(intent)
		     .setAutoCancel(true)
		     .build();

		NotificationManager notificationManager =
		     (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// A fixed id of 0 means each call replaces the earlier notification instead of adding
		// another.
		notificationManager.notify(0, notification);
		
		// send the app to the background by opening the home screen
		Intent startMain = new Intent();
		startMain.setAction(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startActivity(startMain);
		
		
	}
	
	
 
 
	/**
	 * Shows a single-choice quality dialog with a custom header whose close button dismisses it.
	 * selectedPosition marks the last choice, and it starts at 0.
	 */
	private void showAlertDialog() {

		// setup the alert builder
		CharSequence[] items = { " High ", " Low " };
		View header = getLayoutInflater().inflate(R.layout.alert_header_raw,null);
		
		ImageButton imageButton = (ImageButton) header.findViewById(R.id.close_button);
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  levelDialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(header);
		// Either choice stops StreamingService, fetches a stream through fetchHiruStream, shows
		// the quality text, saves the position and closes the dialog.
		builder.setSingleChoiceItems(items, selectedPosition, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Do something with the selection
				switch (item) {
				case 0:
					removeAllServices();	
					strMsg = getText(R.string.playing_with_medium_quality).toString();
					fetchHiruStream(getText(R.string.atribute_name_normal)
							.toString());
					
					nowShowingTextView.setText(strMsg);
					selectedPosition = 0;
					break;

				case 1:
					removeAllServices();
					strMsg = getText(R.string.playing_with_low_quality).toString();
					fetchHiruStream(getText(R.string.atribute_name_lower)
							.toString());
					nowShowingTextView.setText(strMsg);
					selectedPosition = 1;
					break;

				}
				levelDialog.dismiss();
			}
		});
		
		levelDialog = builder.create();
		levelDialog.show();

	}


	/**
	 * Blinks the now-playing text: a 500 ms fade-in after a 2000 ms offset, then it reverses back
	 * and forth without end. The volume panel clears it and this method restarts it.
	 */
	private void startNowPlayingTextAnimation() {
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);
		anim.setStartOffset(2000);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		nowShowingTextView.startAnimation(anim);
	}
	
	/**
	 * Checks the system's running services for StreamingService by class name. onDestroy uses it
	 * to decide whether to stop the service.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (StreamingService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Calls stopService for StreamingService once for every running service entry; the entry
	 * itself is not read. Stopping a service that is not running has no effect.
	 */
	private void removeAllServices(){
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
			Intent intent = new Intent(mRadioActivity.this, StreamingService.class);
			stopService(intent);
		}
		
	}
	
	/**
	 * Offers a retry after a streaming error. Yes restarts StreamingService, and No stops it and
	 * closes the screen.
	 */
	private synchronized void showStreamingIssueMessage() { 

		AlertDialog.Builder builder = new AlertDialog.Builder(mRadioActivity.this);
		builder.setTitle("Streaming issue..");
		builder.setMessage("Would you like to retry?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { 
						startStreamingAudio();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeAllServices();
						dialog.dismiss();
						mRadioActivity.this.finish();
					}
				});

		AlertDialog alert = builder.create();
		 
		// The dialog is shown only while the activity is not finishing, since a dialog needs a
		// live window.
		if (!isFinishing()) {
		 	alert.show(); 
		}
	}
	
	@Override
	public boolean isFinishing() { 
		System.out.println(" isFinishing");
		return super.isFinishing();
	}
	
	/**
	 * Like the streaming-issue dialog, but No only closes the screen without stopping
	 * StreamingService first.
	 */
	private void showConnectionProblem() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mRadioActivity.this);
		 
		builder.setTitle("Connection Problem..");
		builder.setMessage("Would you like to reconnect?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { 
							startStreamingAudio();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mRadioActivity.this.finish();
					}
				});

		AlertDialog alert = builder.create();
		if (!isFinishing()) {
			alert.show();
		}
	}

	/**
	 * Request code 1 is the podcast screen. Only RESULT_OK with the exact string "110" under
	 * "result" restarts live playback and resets the button state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				Log.i("result", result);

				if (result.equals("110")) {
					isPlayerStarting = true;
					playStream();
					isButtonPressed = false;
					btnTogglePlay.setImageResource(R.drawable.middle_stop);
				}
			}
		}
	}
	
	// ===============Stream player==========
	private boolean isStreamPlaying = false;
	
	/**
	 * The Messenger wraps the MusicService binder, and sendMessage checks both it and mIsBound
	 * before sending.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mPlayerMessenger = new Messenger(service);
		mIsBound = true;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mIsBound = false;
		mPlayerMessenger = null;
	}
	
	/**
	 * Messages sent while unbound, or after a disconnect, are dropped without any error. A
	 * RemoteException is only printed.
	 */
	private void sendMessage(Message message) {
		if (mIsBound && mPlayerMessenger != null) {
			try {
				Log.i("mPlayerMessenger", "not null");
				mPlayerMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void playStream() { 
		// With no stream URL yet (its request failed), it is asked for again, and its reply
		// starts playback.
		if (streamUrl == null) {
			getStreamURL();
			return;
		}
		 // Without a connection, isStreamingStart is cleared, so the phone listener won't retry.
		 // isStreamPlaying also stays false, so the toggle tries to play again on the next tap.
		 if(NetworkModule.checkInternetConnection(mRadioActivity.this, true, true)){
			isStreamPlaying = true;
			startTimer();
			// streamUrl is set by getStreamURL or fetchHiruStream; see the check above.
			Uri uri = Uri.parse(streamUrl);
			
			// message code 2: play
			Message message = Message.obtain();
			// Message protocol with MusicService: what 2 means play, with the Uri under
			// BundleArg.PLAY_URI. what 3 means stop.
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putParcelable(BundleArg.PLAY_URI, uri);
			
			message.setData(bundle);
			sendMessage(message);
		}else{
			isStreamingStart = false;
		}
	}

	/**
	 * Clears the playing flag and hides the buffering label before sending stop (what 3). If
	 * unbound, only the local state changes.
	 */
	private void stopStream() {
		isStreamPlaying = false;
		stoptimertask();
		// message code 3: stop
		Message message = Message.obtain();
		message.what = 3;
		sendMessage(message);
	}
	
	
	/**
	 * Registered for BroadcastAction.STREAM_PLAY, meaning the stream has started. The title extra
	 * is read but not used. It sets the text to 100% and then stops the timer, which also hides
	 * the label.
	 */
	private BroadcastReceiver mStreamTitleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra(BundleArg.STREAM_TITLE);
			
			tvLoading.setText("Buffering 100%");
			
			stoptimertask();
		}
	};
	
	/**
	 * The stream-title receiver is registered only while the activity is visible. onStop
	 * unregisters it through the same mContext.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mContext.registerReceiver(mStreamTitleReceiver, new IntentFilter(BroadcastAction.STREAM_PLAY));
	}

	@Override
	protected void onStop() {
		super.onStop();
		mContext.unregisterReceiver(mStreamTitleReceiver);
	}
	
	
	
	 /**
	  * Shows the loading label and runs the counter task: first after 10 ms, then every 100 ms,
	  * until stoptimertask or the STREAM_PLAY broadcast cancels it.
	  */
	 public void startTimer() { 
		 // A timer left from an earlier play is cancelled first.
		 stoptimertask();
		 tvLoading.setVisibility(View.VISIBLE);
	        timer = new Timer();
	        initializeTimerTask();
	        timer.schedule(timerTask, 10, 100); 
	    }
	 
	 /**
	  * The label is hidden even when no timer exists, so stopStream always clears the buffering
	  * text.
	  */
	 public void stoptimertask() {
		 tvLoading.setVisibility(View.GONE); 
	        if (timer != null) {
	            timer.cancel();
	            timer = null;
	            // tick is reset only when a timer was running, so the next buffering run starts again
	            // at 5%.
	            tick = 1; 
	        }
	    }
	 
	    /**
	     * Buffering counter for the timer. Each tick shows tick * 5 percent, so tick 1 shows 5% and
	     * tick 19 shows 95%. At 100 ms per tick the text reaches 95% after about 1.9 s, then stays
	     * there until the stream-title broadcast sets it to 100%.
	     */
	    int tick = 1;
	    int percent  =0;
	    /**
	     * The timer thread must not touch views, so each tick posts its update to the main-thread
	     * handler, where percent and tick change.
	     */
	    public void initializeTimerTask() { 
	        timerTask = new TimerTask() {
	            public void run() {
	 
	                handler.post(new Runnable() {
	                    public void run( ) {
	                         
							percent = tick * 5;
							// Text stops at 95% even though tick keeps counting. Only the
							// stream-title broadcast may report 100%.
							if (percent<=95) {
								tvLoading.setText("Buffering "+percent+"%"); 
							}
							tick++;
	                    }
	                });
	            }
	        };
	    }
	 
	
}
