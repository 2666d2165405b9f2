/*
 * Each public method builds a Volley JSON request for the URL, turns the one listener into both
 * the success and the error callback, and adds the request to a queue made on first use and kept
 * in a static field.
 */
package com.obladex.hirufm.myvolley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley GET requests whose parsed response, or VolleyError, goes to the listener on the main
 * thread. All requests share one queue.
 */
public class VolleyObjectUtils {

	private static RequestQueue requestQueue;

	/**
	 * Synchronized so two first calls on different threads can't build two queues.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			// The application context is used so the long-lived queue keeps no activity alive.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	public static void make_jArrRequest(Context context, String url,
			VolleyObjectResponseListener listener) {
		getRequestQueue(context).add(new JsonArrayRequest(url,
				VolleyObjectUtils.<JSONArray>responseTo(listener), errorTo(listener)));
	}

	public static void make_jObjRequest(Context context, String url, JSONObject body,
			VolleyObjectResponseListener listener) {
		getRequestQueue(context).add(new JsonObjectRequest(url, body,
				VolleyObjectUtils.<JSONObject>responseTo(listener), errorTo(listener)));
	}

	/**
	 * T is fixed at each call site to the request's response type; the body only forwards the
	 * parsed value.
	 */
	private static <T> Response.Listener<T> responseTo(final VolleyObjectResponseListener listener) {
		return new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				listener.onResponse(response);
			}
		};
	}

	private static Response.ErrorListener errorTo(final VolleyObjectResponseListener listener) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error);
			}
		};
	}
}
