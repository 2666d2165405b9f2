package com.ixravik.myplayerlibrary;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.obladex.goldfm.icy.IcyClientConnManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the ICY headers and the stream titles of a stream off the calling thread and hands them
 * to the listener through a RetrieverHandler, until stopped.
 */
public class MetadataRetriever implements Runnable {

	private static final String[] HEADERS = { "icy-name", "icy-description", "icy-br", "icy-genre",
			"ice-audio-info" };

	private final String mUrlString;
	private final RetrieverHandler mHandler;
	private final DefaultHttpClient mClient;
	private volatile boolean mStopped;

	/** Must be created on a thread with a Looper: the listener is called there. */
	public MetadataRetriever(String urlString, OnNewMetadataListener listener) {
		mUrlString = urlString;
		mHandler = new RetrieverHandler(urlString, listener);
		HttpParams params = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		mClient = new DefaultHttpClient(new IcyClientConnManager(params, registry), params);
	}

	public void start() {
		new Thread(this).start();
	}

	public void stop() {
		mStopped = true;
		mClient.getConnectionManager().shutdown();
	}

	@Override
	public void run() {
		HttpGet request = new HttpGet(mUrlString);
		request.setHeader("Icy-MetaData", "1");
		try {
			HttpResponse response = mClient.execute(request);
			Bundle headers = new Bundle();
			for (String name : HEADERS) {
				ArrayList<String> values = new ArrayList<String>();
				for (Header header : response.getHeaders(name)) {
					values.add(header.getValue());
				}
				if (!values.isEmpty()) {
					headers.putStringArrayList(name, values);
				}
			}
			Message message = mHandler.obtainMessage(RetrieverHandler.ACTION_HEADERS);
			message.setData(headers);
			message.sendToTarget();

			Header metaInt = response.getFirstHeader("icy-metaint");
			if (metaInt == null) {
				return;
			}
			int interval = Integer.parseInt(metaInt.getValue().trim());
			InputStream in = response.getEntity().getContent();
			byte[] audio = new byte[interval];
			String lastTitle = null;
			while (!mStopped) {
				// audio bytes, then one length byte counting 16-byte blocks of metadata
				readFully(in, audio);
				int length = in.read();
				if (length < 0) {
					break;
				}
				byte[] metadata = new byte[length * 16];
				readFully(in, metadata);
				String title = parseStreamTitle(new String(metadata, "UTF-8"));
				if (title != null && !title.equals(lastTitle)) {
					lastTitle = title;
					mHandler.obtainMessage(RetrieverHandler.ACTION_METADATA, title).sendToTarget();
				}
			}
		} catch (IOException | IllegalStateException e) {
			// stop() shuts the connection manager down, which ends a pending read or request
			if (!mStopped) {
				Log.e("MetadataRetriever", "Reading " + mUrlString + " failed", e);
			}
		} finally {
			mClient.getConnectionManager().shutdown();
		}
	}

	private static void readFully(InputStream in, byte[] buffer) throws IOException {
		int read = 0;
		while (read < buffer.length) {
			int n = in.read(buffer, read, buffer.length - read);
			if (n < 0) {
				throw new IOException("Stream ended");
			}
			read += n;
		}
	}

	/** The value of StreamTitle='…'; in a metadata block, or null when it has none. */
	static String parseStreamTitle(String metadata) {
		String key = "StreamTitle='";
		int start = metadata.indexOf(key);
		int end = metadata.indexOf("';", start);
		if (start < 0 || end < 0) {
			return null;
		}
		return metadata.substring(start + key.length(), end);
	}
}
