package com.ixravik.myplayerlibrary;

import java.util.List;

/**
 * Receives what MetadataRetriever reads from a stream, on the thread that created the retriever.
 */
public interface OnNewMetadataListener {

	void onNewStreamTitle(String url, String streamTitle);

	void onNewHeaders(String url, List<String> name, List<String> desc, List<String> br,
			List<String> genre, List<String> info);
}
