package com.obladex.hirufm;

import com.obladex.hirufm.webService.WebService;

/**
 * Holds the one WebService of the app and the address of the station's SOAP service.
 */
public class AppController {

	private static final String SERVICE_URL = "http://www.station.example/musicService.asmx";
	private static WebService webService;

	public static synchronized WebService getWebService() {
		if (webService == null) {
			webService = new WebService();
		}
		return webService;
	}

	public static String getServiceURL() {
		return SERVICE_URL;
	}
}
