/*
 * Playback contract: start, play by String or Uri, and stop.
 */
package com.obladex.hirufm.service.util;

import android.net.Uri;

public interface IPlayer {

    void play();

    void play(String name);

    void play(Uri uri);

    void stop();
}
