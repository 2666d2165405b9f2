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

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	public static void make_jArrRequest(Context context, String url,
			final VolleyObjectResponseListener listener) {
		JsonArrayRequest request = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						listener.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onError(error);
					}
				});
		getRequestQueue(context).add(request);
	}

	public static void make_jObjRequest(Context context, String url, JSONObject body,
			final VolleyObjectResponseListener listener) {
		JsonObjectRequest request = new JsonObjectRequest(url, body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						listener.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onError(error);
					}
				});
		getRequestQueue(context).add(request);
	}
}
