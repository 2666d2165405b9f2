/*
 * Checks network connectivity and finds a local IP address. checkInternetConnection counts the
 * device as online when the mobile or Wi-Fi network reports CONNECTED. When it is offline and
 * openSetting is true, a dialog offers to open wireless settings or to close, and both buttons
 * finish the calling Activity. getLocalIpAddress walks the network interfaces and returns the
 * first non-loopback address, or null.
 */
package com.obladex.hirufm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkModule {

	 /**
     * check internet connection
     * 
     * @param ctx
     * @param msgShow
     * @return
     */
	public static boolean checkInternetConnection(final Activity ctx,
			boolean msgShow, boolean openSetting) {
		boolean connected = false;
		ConnectivityManager connectManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either network being connected counts as online; a device without one of them has no
		// info for it.
		NetworkInfo mobile = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
				|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
			connected = true;
			
		}

		// The dialog is only shown, not waited on: the method returns false at once and the user's
		// choice runs later in the listeners.
		if (!connected) {
			if (openSetting) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Connection failed");
				builder.setMessage("Application requies internet connetion. Enable your mobile network or wifi");
				builder.setPositiveButton("Settings",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ctx.startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
								// The calling Activity is finished right after the settings screen
								// is launched.
								ctx.finish();
							}
						});
				builder.setNegativeButton("Close",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ctx.finish();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			}

		}

		return connected;

	}

	
	public static String getLocalIpAddress() {
		try {
			// Order comes from the platform, so with several interfaces the result depends on that
			// order and may be an IPv4 or an IPv6 address.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// first address that is not a loopback one
					if (!inetAddress.isLoopbackAddress()) {

						String ipAddress = inetAddress.getHostAddress()
								.toString();
						return ipAddress;
					}

				}
			}
		} catch (SocketException ex) {
			// Logged and falls through to null, the same result as when no non-loopback address
			// exists.
			Log.e("IP", ex.toString());
		}
		return null;
	}
}
