/*
 * SAX callbacks gather text only inside the first url element, matched by qualified name in any
 * case. Once url is set, later url elements are skipped.
 */
package com.obladex.hirufm.xmlmanager;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the stream feed: the text of its first url element is the stream url.
 */
public class RadioXmlHandler extends DefaultHandler {

	/**
	 * Non-null only inside that element; its text may arrive in several chunks, hence the
	 * appending.
	 */
	private StringBuilder text;
	private String url;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (url == null && "url".equalsIgnoreCase(qName)) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (text != null && "url".equalsIgnoreCase(qName)) {
			url = text.toString().trim();
			text = null;
		}
	}

	public String getUrl() {
		return url;
	}
}
