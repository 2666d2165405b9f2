/*
 * Lets the HTTP client read responses whose status line starts with "ICY ". The connection
 * supplies a response parser built on a line parser that accepts such a line as a status line and
 * rewrites it into HTTP form, so the stock parsing yields the status code and reason.
 */
package com.obladex.goldfm.icy;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultHttpResponseParser;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;

/**
 * Client connection whose response parser also takes a SHOUTcast status line, "ICY 200 OK", and
 * reads it as "HTTP/1.0 200 OK".
 */
public class IcyClientConnection extends DefaultClientConnection {

	@Override
	protected HttpMessageParser<HttpResponse> createResponseParser(SessionInputBuffer buffer,
			HttpResponseFactory responseFactory, HttpParams params) {
		return new DefaultHttpResponseParser(buffer, new IcyLineParser(), responseFactory, params);
	}

	private static class IcyLineParser extends BasicLineParser {

		private static boolean isIcy(CharArrayBuffer buffer, ParserCursor cursor) {
			// The text is trimmed first, so leading whitespace is allowed; the trailing space
			// keeps words that merely begin with ICY from matching.
			return buffer.substringTrimmed(cursor.getPos(), cursor.getUpperBound()).startsWith("ICY ");
		}

		@Override
		public boolean hasProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor) {
			// Without the ICY check, the response parser would not take the ICY line as the start
			// of a response.
			return isIcy(buffer, cursor) || super.hasProtocolVersion(buffer, cursor);
		}

		@Override
		public StatusLine parseStatusLine(CharArrayBuffer buffer, ParserCursor cursor)
				throws ParseException {
			if (isIcy(buffer, cursor)) {
				String line = buffer.substringTrimmed(cursor.getPos(), cursor.getUpperBound());
				CharArrayBuffer http = new CharArrayBuffer(line.length() + 5);
				http.append("HTTP/1.0" + line.substring(3));
				// For "ICY 200 OK", substring(3) is " 200 OK", giving "HTTP/1.0 200 OK": 15 chars,
				// the line's 10 plus 5. The fresh cursor spans this new buffer, not the old one.
				return super.parseStatusLine(http, new ParserCursor(0, http.length()));
			}
			return super.parseStatusLine(buffer, cursor);
		}
	}
}
