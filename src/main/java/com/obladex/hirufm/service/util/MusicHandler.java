/*
 * Turns Handler messages into IPlayer calls by their what code. The player is held only through a
 * WeakReference, so queued messages do not keep it alive. The two play-with-argument codes read
 * their argument from the message's data Bundle under the BundleArg keys.
 */
package com.obladex.hirufm.service.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obladex.hirufm.service.constant.BundleArg;

import java.lang.ref.WeakReference;

public class MusicHandler extends Handler {

    /** Start playback. */
    private static final int PLAY = 0;
    /** Play the Uri given as a String. */
    private static final int PLAY_STRING = 1;
    /** Play the given Uri. */
    private static final int PLAY_URI = 2;
    /** Stop playback. */
    private static final int STOP = 3;

    /**
     * Cleared once the player is garbage collected; after that every message is ignored.
     */
    private WeakReference<IPlayer> ref;

    public MusicHandler(IPlayer streamingMusicService) {
        ref = new WeakReference<IPlayer>(streamingMusicService);
    }

    @Override
    public void handleMessage(Message msg) {
        IPlayer player = ref.get();
        // With the player gone, even unknown codes skip super.handleMessage and are dropped
        // silently.
        if (player != null) {
            switch (msg.what) {
            case PLAY:
                player.play();
                break;
            case PLAY_STRING:
                String streamUri = msg.getData().getString(BundleArg.PLAY_STRING);
                player.play(streamUri);
                break;
            case PLAY_URI:
                // The sender must put the Uri as a Parcelable under PLAY_URI; a missing key passes
                // null to play(Uri).
                Uri uri = msg.getData().getParcelable(BundleArg.PLAY_URI);
                player.play(uri);
                break;
            case STOP:
                player.stop();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

}
