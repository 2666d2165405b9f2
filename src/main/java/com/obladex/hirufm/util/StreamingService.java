/*
 * Started service that streams audio from the "url" extra of each start intent through a
 * StreamingMediaPlayer. It relays the player's callbacks as local broadcasts with action
 * "custom-event-name", whose "message" extra names the event. Each start stops any earlier player
 * and builds a new one from the views in StaticData. onDestroy sets a flag that blocks later setup
 * and mutes streaming-error broadcasts, then stops the player.
 */
package com.obladex.hirufm.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obladex.hirufm.StreamingMediaPlayer;

import java.io.IOException;

/**
 * Used for streaming service.
 * 
 *
 */
public class StreamingService extends Service implements OnStreamingListner {

	private StreamingMediaPlayer streamingMediaPlayer;
	private boolean isActivityDestroy;
	private SetThread setThread;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println(" start service ");
		isActivityDestroy = false;
		// The intent must be non-null and carry a "url" extra.
		String url = intent.getExtras().getString("url");
		setThread = new SetThread(this, url);
		// run() is called directly, so setup happens on the thread that delivered onStartCommand,
		// not on a new thread.
		setThread.run();


		// If the process is killed, the service is not recreated until it is started again
		// explicitly.
		return START_NOT_STICKY;


	}

	/**
	 * Sets up the media player and starts streaming.
	 * 
	 *
	 */
	private class SetThread implements Runnable {

		private final Context context;
		private final String url;

		public SetThread(Context context, String url) {
			this.context = context;
			this.url = url;

		}

		@Override
		public void run() {
			// setting mediaPlayer
			System.out.println(" run away ");
			try {
				// Skips setup once onDestroy has set the flag. A stream already going is stopped
				// first, also while it still buffers.
				if (!isActivityDestroy) {
					if (streamingMediaPlayer != null) {
						streamingMediaPlayer.stopMediaPlayer();
					}
					streamingMediaPlayer = new StreamingMediaPlayer(context,
							StaticData.textStreamed,
							StaticData.playButton,
							StaticData.progressBar);
					// From here the player's buffer, player, connection and streaming events reach
					// the broadcast methods below.
					streamingMediaPlayer.setOnstreamingListner(StreamingService.this);
					streamingMediaPlayer
							.startStreaming(this.url, 5208L, 216L);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients drive the service only through start and stop intents.
		return null;
	}

	@Override
	public void onDestroy() {
		System.out.println(" on destroy ");
		isActivityDestroy = true;
		if (streamingMediaPlayer != null) {
			// The underlying MediaPlayer is checked here, while the restart path in SetThread
			// stops whenever the wrapper exists.
			if (streamingMediaPlayer.getMediaPlayer() != null) {
				streamingMediaPlayer.stopMediaPlayer();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStreamingError(String streamingUrl) {
		System.out.println(" streamingUrl " + isActivityDestroy);
		// Only this callback checks the destroy flag; the other three broadcast even after
		// onDestroy.
		if (!isActivityDestroy) {
			// error message
			Intent intent = new Intent("custom-event-name");
			// add data
			intent.putExtra("message", "This is my message!");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	public void onBufferReady(String message) {
		Intent intent = new Intent("custom-event-name");
		// add data
		intent.putExtra("message", "complete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onPlayerError(String message) {
		Intent intent = new Intent("custom-event-name");
		// add data
		intent.putExtra("message", "sreaming_error");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	@Override
	public void onServerConnectionError() {

		Intent intent = new Intent("custom-event-name");
		// add data
		intent.putExtra("message", "connection_error");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
