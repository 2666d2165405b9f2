package com.obladex.hirufm.service.constant;

/**
 * Keys for Bundle extras. The string value is what travels, so renaming a value breaks anyone
 * still using the old one.
 */
public class BundleArg {

    // Bundle argument keys

    /** Uri to play. */
    public static final String PLAY_URI = "play_uri";
    /** Uri to play, as a String. */
    public static final String PLAY_STRING = "play_string";
    public static final String STREAM_TITLE = "stream_title";

    // Header Values
    public static final String HEADER_BR = "br";
    public static final String HEADER_NAME = "name";
    public static final String HEADER_GENRE = "genre";
    public static final String HEADER_DESCRIPTION = "desc";
    public static final String HEADER_INFO = "info";
}
