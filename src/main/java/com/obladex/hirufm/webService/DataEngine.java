/*
 * Calls a SOAP web service and turns its XML reply into lists of string maps by plain text search,
 * without an XML parser. createSoapEnvelop wraps a function name and parameters in an envelope.
 * fetchDataForFunction posts it to AppController.getServiceURL() and cuts out the text between
 * <NameResult> and </NameResult>. The readObjects methods split that text into one Hashtable per
 * repeated element. Each fetch overwrites the shared response, responseCode and message fields,
 * and readObjectsFromStringEx reads response, so it is meant to run after a fetch whose result it
 * is given.
 */
package com.obladex.hirufm.webService;

import android.util.Log;

import com.obladex.hirufm.AppController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataEngine {

	private String url;
	/**
	 * Set by each fetch that gets a body: first the whole body, then only the inner result text
	 * when the result tags are found.
	 */
	private String response;
	/**
	 * Stored from every reply but never checked, so an error status is only noticed when its body
	 * lacks the result tags.
	 */
	private int responseCode;
	private String message;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private int type;

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * The template holds a %@ placeholder that is replaced by the <functionName> element, with one
	 * child per parameter. For example, GetOnAirDetails with nPrvSongs=1 gives <GetOnAirDetails
	 * xmlns=...><nPrvSongs>1</nPrvSongs>...</GetOnAirDetails> inside soap:Body. Children follow
	 * Hashtable key order, not insertion order.
	 */
	private String createSoapEnvelop(String functionName,
			Hashtable<String, String> inputParameters) {

		StringBuffer xmlEnvelopTemplate = new StringBuffer();
		xmlEnvelopTemplate.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xmlEnvelopTemplate
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		xmlEnvelopTemplate.append("<soap:Body>");
		xmlEnvelopTemplate.append("%@");
		xmlEnvelopTemplate.append("</soap:Body>");
		xmlEnvelopTemplate.append("</soap:Envelope>");

		StringBuffer xmlEnvelop = new StringBuffer();
		xmlEnvelop.append("<" + functionName
				+ " xmlns=\"http://www.radio.example/musicService/\">");

		StringBuffer xmlEnvelopParams = new StringBuffer();
		// Null parameters give a function element with no children.
		if (inputParameters != null) {
			for (String key : inputParameters.keySet()) {
				String xmlEntity = "<key>value</key>";
				xmlEntity = xmlEntity.replace("key", key);
				// Escape the value so it cannot alter the XML structure
				String value = inputParameters.get(key).replace("&", "&amp;")
						.replace("<", "&lt;").replace(">", "&gt;");
				// & was escaped before < and >, so the & inside the inserted &lt; and &gt; is not
				// escaped a second time.
				xmlEntity = xmlEntity.replace("value", value);
				xmlEnvelopParams.append(xmlEntity);
			}
		}
		xmlEnvelop.append(xmlEnvelopParams.toString());
		xmlEnvelop.append("</" + functionName + ">");

		// Only the placeholder in the template is replaced, so a %@ inside a parameter value
		// passes through unchanged.
		String soapEnvelopXML = xmlEnvelopTemplate.toString().replace("%@",
				xmlEnvelop.toString());
		Log.d("soapEnvelopXML", soapEnvelopXML);
		return soapEnvelopXML;
	}

	/**
	 * Decodes with the platform default charset and ends every line, the last one included, with
	 * \n, so \r\n endings become \n. On a read error it returns what was read so far, and the
	 * stream is closed either way.
	 */
	private static String convertStreamToString(InputStream is) {
		/* 
		* To convert the InputStream to String we use the 
		* BufferedReader.readLine() method. We iterate until the BufferedReader 
		* return null which means there's no more data to read. Each line will 
		* appended to a StringBuilder and returned as String. 
		*/
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		 
		String line = null;
		try {
		while ((line = reader.readLine()) != null) {
		sb.append(line + "\n");
		Log.e("lop", line);
		}
		} catch (IOException e) {
		e.printStackTrace();
		} finally {
		try {
		is.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
		}
		 
		return sb.toString();
		}

	/**
	 * Returns one map per <outputObject> element in the result, built as in readObjectsFromString.
	 * Returns null when there is no body, when the result tags are missing, or on
	 * ClientProtocolException or IOException. Other exceptions reach the caller.
	 */
	public ArrayList<Hashtable<String, String>> fetchDataForFunction(
			String functionName, Hashtable<String, String> inputParameters,
			String outputObject, String[] outputObjectAttributes)
			throws Exception {

		String soapEnvelop = createSoapEnvelop(functionName, inputParameters);
		Log.e("POP", soapEnvelop);
		url = AppController.getServiceURL();
		HttpPost request = new HttpPost(url);
		// The SOAPAction value is the service namespace followed by the function name.
		String format = "http://www.radio.example/musicService/%@";
		String soapAction = format.replace("%@", functionName);
		request.addHeader("SOAPAction", soapAction);
		StringEntity se = new StringEntity(soapEnvelop, "UTF-8");
		se.setContentType("text/xml");
		request.setHeader("Content-Type", "text/xml; charset=utf-8");
		request.setEntity(se);

		// A new client is made for each call, and its connection manager is shut down in finally.
		HttpClient client = new DefaultHttpClient();

		try {
			HttpResponse httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				this.response = convertStreamToString(instream);
				instream.close();

				// For GetProgramLineUp the markers are <GetProgramLineUpResult> and
				// </GetProgramLineUpResult>; only their first occurrences are used.
				String resultTag = "<%@Result>";
				resultTag = resultTag.replace("%@", functionName);
				String resultEndTag = "</%@Result>";
				resultEndTag = resultEndTag.replace("%@", functionName);

				int start = this.response.indexOf(resultTag);
				int end = this.response.indexOf(resultEndTag);
				// A marker at index 0 is treated like a missing one. start is then moved past the
				// opening tag, so the substring holds only the inner text.
				if (start > 0 && end > 0) {
					start += resultTag.length();
					this.response = this.response.substring(start, end);
					// Only "&amp;" is turned back into "&"; other entities stay as sent.
					this.response = this.response.replace("&amp;", "&");
					return readObjectsFromString(outputObjectAttributes,
							this.response, outputObject);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * Same request and extraction as the list overload, but it returns the inner result text
	 * itself, which WebService hands to the readObjects methods.
	 */
	public String fetchDataForFunction(String functionName,
			Hashtable<String, String> inputParameters) throws Exception {

		String soapEnvelop = createSoapEnvelop(functionName, inputParameters);
		Log.e("POP", soapEnvelop);
		url = AppController.getServiceURL();
		HttpPost request = new HttpPost(url);
		String format = "http://www.radio.example/musicService/%@";
		String soapAction = format.replace("%@", functionName);
		request.addHeader("SOAPAction", soapAction);
		StringEntity se = new StringEntity(soapEnvelop, "UTF-8");
		se.setContentType("text/xml");
		request.setHeader("Content-Type", "text/xml; charset=utf-8");
		request.setEntity(se);

		HttpClient client = new DefaultHttpClient();

		try {
			HttpResponse httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				this.response = convertStreamToString(instream);
				instream.close();

				String resultTag = "<%@Result>";
				resultTag = resultTag.replace("%@", functionName);
				String resultEndTag = "</%@Result>";
				resultEndTag = resultEndTag.replace("%@", functionName);

				int start = this.response.indexOf(resultTag);
				int end = this.response.indexOf(resultEndTag);
				if (start > 0 && end > 0) {
					start += resultTag.length();
					this.response = this.response.substring(start, end);
					this.response = this.response.replace("&amp;", "&");
					return this.response;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * For each attribute it takes the text between the first <attr> and the first </attr>, or
	 * stores "" when either tag is missing, so every attribute gets a key. Example:
	 * "<TITLE>A</TITLE><ARTIST>B</ARTIST>" read with TITLE, ARTIST and STARTTIME gives TITLE=A,
	 * ARTIST=B, STARTTIME="".
	 */
	public Hashtable<String, String> readObjectFromString(
			String[] objectAttributes, String objectString) {

		Hashtable<String, String> newObject = new Hashtable<String, String>();

		for (int i = 0; i < objectAttributes.length; i++) {

			String resultTag = "<%@>";
			resultTag = resultTag.replace("%@", objectAttributes[i]);
			String resultEndTag = "</%@>";
			resultEndTag = resultEndTag.replace("%@", objectAttributes[i]);

			int startRange = objectString.indexOf(resultTag, 0);
			int endRange = objectString.indexOf(resultEndTag, 0);
			if (startRange >= 0 & endRange >= 0) {
				startRange += resultTag.length();

				String valueForKey = objectString.substring(startRange,
						endRange);
				newObject.put(objectAttributes[i], valueForKey);
				Log.e(objectAttributes[i], valueForKey);
			} else {
				newObject.put(objectAttributes[i], "");
			}
		}

		return newObject;
	}

	/**
	 * Scans left to right for <objectName>...</objectName> pairs. With objectAttributes null, each
	 * inner text is stored whole under key "string"; otherwise it goes through
	 * readObjectFromString. When no pair is found and objectName is empty, the whole string
	 * becomes one object. The list is empty, never null, when nothing matches.
	 */
	public ArrayList<Hashtable<String, String>> readObjectsFromString(
			String[] objectAttributes, String objectsString, String objectName) {
		String resultTag = "<%@>";
		resultTag = resultTag.replace("%@", objectName);
		String resultEndTag = "</%@>";
		resultEndTag = resultEndTag.replace("%@", objectName);

		int startRange = objectsString.indexOf(resultTag, 0);
		int endRange = objectsString.indexOf(resultEndTag, 0);

		ArrayList<Hashtable<String, String>> arrObjects = new ArrayList<Hashtable<String, String>>();
		Hashtable<String, String> newObject;
		if (startRange >= 0 & endRange > 0) {
			// Example for SONG over "<SONG>x</SONG><SONG>y</SONG>": start 0 and end 7 give start 6
			// and "x". end then becomes 14, so the next searches find 14 and 21 and give "y".
			// After that both searches return -1 and the loop stops.
			while (startRange >= 0 & endRange > 0) {
				startRange += resultTag.length();

				String objectString = objectsString.substring(startRange,
						endRange);
				if (objectAttributes == null) {
					newObject = new Hashtable<String, String>();
					newObject.put("string", objectString);
					arrObjects.add(newObject);
				} else if (objectString != null) {
					newObject = readObjectFromString(objectAttributes,
							objectString);
					// size() is 0 only for an empty attribute array, since readObjectFromString
					// gives each attribute a key.
					if (newObject != null && newObject.size() > 0) {
						arrObjects.add(newObject);
					}
				}

				// Both searches restart after the end tag just used, so each end tag is matched
				// once.
				endRange += resultEndTag.length();

				startRange = objectsString.indexOf(resultTag, endRange);
				endRange = objectsString.indexOf(resultEndTag, endRange);
			}
		} else if (objectName.length() == 0) {
			newObject = readObjectFromString(objectAttributes, objectsString);
			if (newObject.size() > 0) {
				arrObjects.add(newObject);
			}
		}

		return arrObjects;
	}

	/**
	 * Works like readObjectsFromString, but first narrows objectsString to the inside of
	 * <parentObject>. That lets the same child tag be read per parent, such as SONG under
	 * NEXTSONGS apart from SONG under LASTSONGS. Without the parent tag, the whole string is
	 * searched.
	 */
	public ArrayList<Hashtable<String, String>> readObjectsFromStringEx(
			String[] objectAttributes, String objectsString,
			String parentObject, String objectName) {

		String parentTag = "<%@>";
		parentTag = parentTag.replace("%@", parentObject);
		String parentTagEnd = "</%@>";
		parentTagEnd = parentTagEnd.replace("%@", parentObject);

		// Parent positions are found in the response field but cut from objectsString, so both
		// must be the same text. That holds when WebService passes the string result of
		// fetchDataForFunction.
		int start = response.indexOf(parentTag);
		int end = response.indexOf(parentTagEnd);
		if (start > 0 && end > 0) {
			start += parentTag.length();
			objectsString = objectsString.substring(start, end);
		}

		String resultTag = "<%@>";
		resultTag = resultTag.replace("%@", objectName);
		String resultEndTag = "</%@>";
		resultEndTag = resultEndTag.replace("%@", objectName);

		int startRange = objectsString.indexOf(resultTag, 0);
		int endRange = objectsString.indexOf(resultEndTag, 0);

		ArrayList<Hashtable<String, String>> arrObjects = new ArrayList<Hashtable<String, String>>();
		Hashtable<String, String> newObject;
		if (startRange >= 0 & endRange > 0) {
			while (startRange >= 0 & endRange > 0) {
				startRange += resultTag.length();

				String objectString = objectsString.substring(startRange,
						endRange);
				if (objectAttributes == null) {
					newObject = new Hashtable<String, String>();
					newObject.put("string", objectString);
					arrObjects.add(newObject);
				} else if (objectString != null) {
					Log.e(objectString, objectString);
					newObject = readObjectFromString(objectAttributes,
							objectString);
					if (newObject != null && newObject.size() > 0) {
						arrObjects.add(newObject);
					}
				}

				endRange += resultEndTag.length();

				startRange = objectsString.indexOf(resultTag, endRange);
				endRange = objectsString.indexOf(resultEndTag, endRange);
			}
		} else if (objectName.length() == 0) {
			newObject = readObjectFromString(objectAttributes, objectsString);
			if (newObject.size() > 0) {
				arrObjects.add(newObject);
			}
		}

		return arrObjects;
	}
}
