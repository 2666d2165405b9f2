/*
 * Delivers stream metadata to a listener on the handler's thread. ACTION_METADATA carries a title
 * String in obj, and ACTION_HEADERS carries a Bundle of string lists keyed by ICY header name.
 * Each is forwarded along with the URL given at construction.
 */
package com.ixravik.myplayerlibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

class RetrieverHandler extends Handler {
	
	 public final static int ACTION_METADATA = 0;
	 public final static int ACTION_HEADERS = 1;
	 
	 /**
	  * The reference is weak, so pending messages do not keep the listener alive, and once it is
	  * collected, messages are dropped silently.
	  */
	 private WeakReference<OnNewMetadataListener> ref;
	 private String mUrlString;
	 
	 public RetrieverHandler(String urlString, OnNewMetadataListener listener) {
		 mUrlString = urlString;
		 ref = new WeakReference<OnNewMetadataListener>(listener);
	 }
	 
	 @Override
	 public void handleMessage(Message msg) {
		super.handleMessage(msg); 
		OnNewMetadataListener listener = ref.get();	
		if (listener != null) {
			// Any other what value produces no callback.
			switch (msg.what) {
			case ACTION_METADATA:	
				String streamTitle = (String) msg.obj;
				listener.onNewStreamTitle(mUrlString,streamTitle);
				break;
			case ACTION_HEADERS:
				Bundle b = msg.getData();
				// A key missing from the Bundle yields a null list, which is passed to the
				// listener as is.
				List<String> name = b.getStringArrayList("icy-name");
				List<String> desc = b.getStringArrayList("icy-description");
				List<String> br = b.getStringArrayList("icy-br");
				List<String> genre = b.getStringArrayList("icy-genre");
				List<String> info = b.getStringArrayList("ice-audio-info");
				listener.onNewHeaders(mUrlString, name, desc, br, genre, info);
				break;
			}
		}		
	 }
}
