/*
 * Global static holders for a MediaPlayer and playback views; StreamingService reads the three
 * views when building its player.
 */
package com.obladex.hirufm.util;

import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StaticData {

	public static MediaPlayer MEDIAPLAYER;
	public static TextView textStreamed;
	public static ImageButton playButton;
	public static ProgressBar progressBar;
}
