/*
 * Fetches an XML feed over its URL, runs a SAX parse with RadioXmlHandler, and returns the
 * streaming URL that handler collects. Failures at each stage are logged under the "parse" tag
 * rather than thrown to the caller.
 */
package com.obladex.hirufm.xmlmanager;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RadioXmlParser{


	   private URL feedUrl = null;

	   public RadioXmlParser(String feedUrl){

	      try {
	         this.feedUrl = new URL(feedUrl);

	      }  catch (MalformedURLException e) {

	         Log.e("parse", e.getMessage());

	      }
	   }

	   public InputStream getInputStream() {

	      // This stays null, rather than throwing, when the connection cannot be opened.
	      InputStream inputStream = null;

	      try {

	         inputStream =  feedUrl.openConnection().getInputStream();

	      }  catch (IOException e) {

	         Log.e("parse", e.getMessage());

	      }

	      return inputStream;
	   }

	   public String getStremingUrl() {

	      RadioXmlHandler handler = null;

	      SAXParserFactory factory = SAXParserFactory.newInstance();

	      // Keep external entities out of the remote feed; some parsers don't support these features.
	      try {
	         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      } catch (Exception ignored) {
	      }

	      try {

	         SAXParser parser = factory.newSAXParser();
	         handler = new RadioXmlHandler();

	         // Try-with-resources closes the connection stream even when parsing throws.
	         try (InputStream in = this.getInputStream()) {
	            parser.parse(in, handler);
	         }

	      } catch (Exception e) {
	    	  // Errors are only logged, so the return below reports whatever the handler holds at
	    	  // that point.
	    	  Log.e("parse", e.getMessage());

	      }

	      return handler.getUrl();
	   }

	}
