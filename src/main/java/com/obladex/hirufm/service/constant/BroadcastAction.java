/*
 * Holds string constants used as intent actions for stream play, stream title and header events.
 */
package com.obladex.hirufm.service.constant;

public class BroadcastAction {

    // Receiver intent actions
    public static final String STREAM_PLAY = "action_stream_play";
    public static final String STREAM_TITLE = "action_stream_title";
    public static final String HEADERS = "action_headers";
}
