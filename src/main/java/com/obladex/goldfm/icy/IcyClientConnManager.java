/*
 * Makes the Apache single-connection manager build its connections through
 * IcyClientConnectionOperator instead of the default operator. Everything else is inherited from
 * SingleClientConnManager unchanged.
 */
package com.obladex.goldfm.icy;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public class IcyClientConnManager extends SingleClientConnManager {

	public IcyClientConnManager(HttpParams params, SchemeRegistry schreg) {
		super(params, schreg);
	}

   	@Override
	protected ClientConnectionOperator createConnectionOperator(SchemeRegistry schreg) {
   		return new IcyClientConnectionOperator(schreg);
	}
}
