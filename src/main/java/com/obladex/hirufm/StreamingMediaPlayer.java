package com.obladex.hirufm;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obladex.hirufm.util.OnStreamingListner;
import com.obladex.hirufm.util.StaticData;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a stream into a buffer file in the cache, shows the progress of the download and
 * plays the buffered file once a few seconds of audio have arrived, on while it grows. Views and
 * listener are only touched on the main thread.
 */
public class StreamingMediaPlayer {

	/** Seconds of audio to buffer before playback starts. */
	private static final int INITIAL_BUFFER_SECONDS = 5;
	/** Audio a playing player must have left before the grown buffer goes to a fresh one. */
	private static final int MIN_AHEAD_MILLIS = 1000;

	private final Context context;
	private final TextView textStreamed;
	private final ImageButton playButton;
	private final ProgressBar progressBar;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private OnStreamingListner listener;
	private MediaPlayer mediaPlayer;
	private File bufferFile;
	private InputStream stream;
	private volatile boolean isInterrupted;
	private long mediaLengthInKb;
	private int totalKbRead;

	public StreamingMediaPlayer(Context context, TextView textStreamed, ImageButton playButton,
			ProgressBar progressBar) {
		this.context = context;
		this.textStreamed = textStreamed;
		this.playButton = playButton;
		this.progressBar = progressBar;
	}

	public void setOnstreamingListner(OnStreamingListner listener) {
		this.listener = listener;
	}

	/**
	 * Starts the download on its own thread. The buffer is mediaLengthInKb / mediaLengthInSeconds
	 * KB for each second of INITIAL_BUFFER_SECONDS.
	 */
	public void startStreaming(final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds)
			throws IOException {
		this.mediaLengthInKb = mediaLengthInKb;
		final long bufferKb = mediaLengthInKb * INITIAL_BUFFER_SECONDS / mediaLengthInSeconds;
		bufferFile = File.createTempFile("downloadingMedia", ".dat", context.getCacheDir());
		new Thread(new Runnable() {
			public void run() {
				downloadAudio(mediaUrl, bufferKb);
			}
		}).start();
	}

	private void downloadAudio(final String mediaUrl, final long bufferKb) {
		try {
			stream = new URL(mediaUrl).openConnection().getInputStream();
		} catch (IOException e) {
			Log.e(getClass().getName(), "Can't connect to " + mediaUrl, e);
			handler.post(new Runnable() {
				public void run() {
					listener.onServerConnectionError();
				}
			});
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(bufferFile);
			byte[] buffer = new byte[16384];
			long totalBytesRead = 0;
			int read;
			while (!isInterrupted && (read = stream.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				out.flush();
				totalBytesRead += read;
				totalKbRead = (int) (totalBytesRead / 1000);
				handler.post(new Runnable() {
					public void run() {
						fireDataLoadUpdate();
						testMediaBuffer(bufferKb);
					}
				});
			}
		} catch (IOException e) {
			Log.e(getClass().getName(), "Download of " + mediaUrl + " broke off", e);
		} finally {
			close(out);
			close(stream);
		}
		// The download ended or broke off; before playback began there is nothing to report.
		handler.post(new Runnable() {
			public void run() {
				if (!isInterrupted && mediaPlayer != null) {
					listener.onStreamingError(mediaUrl);
				}
			}
		});
	}

	private void fireDataLoadUpdate() {
		textStreamed.setText(totalKbRead + " Kb streamed");
		progressBar.setProgress((int) (100 * totalKbRead / mediaLengthInKb));
	}

	/**
	 * Starts playback on the main thread once the buffer holds bufferKb. A player only has the
	 * bytes the file held when it was prepared, so when the playing one is running out of them the
	 * grown file goes to a fresh player at the position reached.
	 */
	private void testMediaBuffer(long bufferKb) {
		if (isInterrupted || totalKbRead < bufferKb) {
			return;
		}
		try {
			if (mediaPlayer == null) {
				mediaPlayer = createMediaPlayer();
				mediaPlayer.start();
				playButton.setImageResource(R.drawable.middle_stop);
				listener.onBufferReady("complete");
			} else if (mediaPlayer.isPlaying()
					&& mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < MIN_AHEAD_MILLIS) {
				MediaPlayer next = createMediaPlayer();
				next.seekTo(mediaPlayer.getCurrentPosition());
				next.start();
				mediaPlayer.release();
				mediaPlayer = next;
			}
		} catch (IOException e) {
			Log.e(getClass().getName(), "Can't play the buffered stream", e);
			listener.onPlayerError(e.getMessage());
		}
	}

	/** A prepared player on what the buffer file holds now, made the shared player. */
	private MediaPlayer createMediaPlayer() throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				listener.onPlayerError("Media player error " + what);
				return true;
			}
		});
		player.setDataSource(bufferFile.getAbsolutePath());
		player.prepare();
		StaticData.MEDIAPLAYER = player;
		return player;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/** Ends the download and stops the player. */
	public void stopMediaPlayer() {
		isInterrupted = true;
		close(stream);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			Log.e("StreamingMediaPlayer", "Close failed", e);
		}
	}
}
