/*
 * Every play request stops what is playing, then reuses one MediaPlayer: reset, new data source,
 * asynchronous prepare. onPrepared starts the audio, broadcasts the start and launches a
 * MetadataRetriever, whose callbacks turn into title and header broadcasts. The player is also
 * published in StaticData.MEDIAPLAYER, the slot StreamingMediaPlayer also writes, and stop and
 * onDestroy consult it.
 */
package com.obladex.hirufm.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.ixravik.myplayerlibrary.MetadataRetriever;
import com.ixravik.myplayerlibrary.OnNewMetadataListener;
import com.obladex.hirufm.service.constant.BroadcastAction;
import com.obladex.hirufm.service.constant.BundleArg;
import com.obladex.hirufm.service.util.IPlayer;
import com.obladex.hirufm.service.util.MusicHandler;
import com.obladex.hirufm.util.StaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the live stream on the shared MediaPlayer. Clients bind to it and send MusicHandler's
 * messages through the Messenger; the start of playback, the stream titles and the ICY headers go
 * out as broadcasts.
 */
public class MusicService extends Service implements IPlayer, MediaPlayer.OnPreparedListener,
		OnNewMetadataListener {

	private final Messenger mMessenger = new Messenger(new MusicHandler(this));
	/**
	 * Made on the first play and reused after that; released only in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;
	private MetadataRetriever mRetriever;
	/**
	 * The last stream asked for; play() with no argument replays it, and onPrepared hands it to
	 * the retriever.
	 */
	private Uri mStreamUri;
	/**
	 * Null until the retriever reports a title; neither play nor stop clears it.
	 */
	private String mStreamTitle;

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/** Plays the current stream again. */
	@Override
	public void play() {
		if (mStreamUri != null) {
			play(mStreamUri);
		}
	}

	@Override
	public void play(String name) {
		if (name != null) {
			play(Uri.parse(name));
		}
	}

	@Override
	public void play(Uri uri) {
		stop();
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
		}
		// setDataSource needs an idle player, and reset brings it there from whatever state stop
		// left it in.
		mMediaPlayer.reset();
		StaticData.MEDIAPLAYER = mMediaPlayer;
		mStreamUri = uri;
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(this, uri);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e("MusicService", "Can't play " + uri, e);
		}
	}

	/**
	 * Stops this service's player, and the shared player when another one plays, such as
	 * StreamingMediaPlayer's.
	 */
	@Override
	public void stop() {
		MediaPlayer shared = StaticData.MEDIAPLAYER;
		if (shared != null && shared != mMediaPlayer && shared.isPlaying()) {
			shared.stop();
		}
		if (mRetriever != null) {
			// Shutting the retriever's connection down ends its blocking read, so its thread
			// exits.
			mRetriever.stop();
			mRetriever = null;
		}
		if (mMediaPlayer != null) {
			// A player still preparing can't be stopped: reset drops the pending start.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			} else {
				mMediaPlayer.reset();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Intent intent = new Intent(BroadcastAction.STREAM_PLAY);
		intent.putExtra(BundleArg.STREAM_TITLE, mStreamTitle);
		sendBroadcast(intent);
		// The retriever is made only once audio plays. It delivers its callbacks to the thread it
		// is created on, here the one running onPrepared.
		mRetriever = new MetadataRetriever(mStreamUri.toString(), this);
		mRetriever.start();
	}

	@Override
	public void onNewStreamTitle(String url, String streamTitle) {
		mStreamTitle = streamTitle;
		Intent intent = new Intent(BroadcastAction.STREAM_TITLE);
		intent.putExtra(BundleArg.STREAM_TITLE, streamTitle);
		sendBroadcast(intent);
	}

	@Override
	public void onNewHeaders(String url, List<String> name, List<String> desc, List<String> br,
			List<String> genre, List<String> info) {
		Intent intent = new Intent(BroadcastAction.HEADERS);
		// putStringArrayListExtra takes an ArrayList, so each list is cast; a List of another
		// class would throw ClassCastException.
		intent.putStringArrayListExtra(BundleArg.HEADER_NAME, (ArrayList<String>) name);
		intent.putStringArrayListExtra(BundleArg.HEADER_DESCRIPTION, (ArrayList<String>) desc);
		intent.putStringArrayListExtra(BundleArg.HEADER_BR, (ArrayList<String>) br);
		intent.putStringArrayListExtra(BundleArg.HEADER_GENRE, (ArrayList<String>) genre);
		intent.putStringArrayListExtra(BundleArg.HEADER_INFO, (ArrayList<String>) info);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		stop();
		if (mMediaPlayer != null) {
			// The slot is cleared only while it still holds this player, so a player another class
			// stored there stays.
			if (StaticData.MEDIAPLAYER == mMediaPlayer) {
				StaticData.MEDIAPLAYER = null;
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
}
