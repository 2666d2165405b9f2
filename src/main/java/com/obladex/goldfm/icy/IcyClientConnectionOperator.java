/*
 * Keeps the default Apache connection operator's socket setup but creates IcyClientConnection
 * objects, so the connections it hands out are of that type.
 */
package com.obladex.goldfm.icy;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

public class IcyClientConnectionOperator extends DefaultClientConnectionOperator {

	public IcyClientConnectionOperator(SchemeRegistry sr) {
		super(sr);
	}

	@Override
	public OperatedClientConnection createConnection() {
		return new IcyClientConnection();
	}
}
