/*
 * Blocking request helper: request goes through doSync to sendRequest, which maps an integer code
 * to an HttpMethod and passes the URL and params to the shared HttpEngine. Any exception is logged
 * and the call returns null, so callers get either the engine's response or null.
 */
package com.teldezo.loader;

import android.os.Bundle;

import com.teldezo.AdNetworks;
import com.teldezo.http.HttpEngine;
import com.teldezo.http.HttpMethod;

/**
 * Package-private, so only com.teldezo.loader classes can issue requests through it.
 */
final class SyncRequester {
	private final static String tag = SyncRequester.class.getSimpleName();

	private static SyncRequester instance = null;

	/*-----------------------------------METHODS EXTERNAL -----------------------------------*/
	
	private SyncRequester() {}
	
	public static SyncRequester getInstance() {
        if (instance == null) {
            instance = new SyncRequester();
        }
        
        return instance;
    }
	
	/**
	 * A second catch layer around sendRequest, so request itself never throws.
	 */
	private String doSync(String urlString, Bundle params, int method) {
		String response = null;
		
		try {
			response = sendRequest(urlString, params, method);
        } catch (Exception e) {
	        AdNetworks.logException(tag, "doSync", e);
        }
		
		return response;
	}
	
	// method: 2 = GET, 1 = POST; any other value yields null
	private String sendRequest(String urlString, Bundle params, int method) {
		String  response = null;
		
		try {
			HttpEngine engine = HttpEngine.getInstance();
			HttpMethod  httpMethod = null;
			
			if (method == 2) {
				httpMethod = HttpMethod.GET;
			}
			else if (method == 1) {
				httpMethod = HttpMethod.POST;
			}
			else {
				// Unknown codes return before the engine is reached; for example, code 3 gives
				// null.
				return null;
			}
			
			response          = engine.request(urlString, params, httpMethod);
		}
        catch (Exception e) {
        	AdNetworks.logException(tag, "sendRequest", e);
        }
		
		return response;
    }
	
	//Public
	public String request(String urlString, Bundle params, int method) {
		// Returns only after the engine call completes, so call it off the UI thread, as
		// ZoneFetcher does inside AdLoader's background task.
		return doSync(urlString, params, method);
	}
}
