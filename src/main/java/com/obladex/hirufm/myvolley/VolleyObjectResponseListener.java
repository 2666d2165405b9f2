package com.obladex.hirufm.myvolley;

/**
 * interface for the custom volley request callbacks
 *
 */
public interface VolleyObjectResponseListener {
	
    /**
     * Both callbacks take Object, so implementations must know what type the request yields.
     */
    public void onResponse(Object object) ;
    
    public void onError(Object object);
}
