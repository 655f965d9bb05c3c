/*
 * Downloads a zone's raw JSON payload by adding the zoneId to a fixed base URL and sending a GET
 * through SyncRequester. Blank or failed responses come back as null, which AdLoader.loadZone
 * treats as a generic failure (-2).
 */
package com.teldezo.loader;

import android.content.Context;
import android.os.Bundle;

import com.teldezo.AdNetworks;

public class ZoneFetcher {
	
	private static final String tag = ZoneFetcher.class.getSimpleName();
	
	private static ZoneFetcher  instance = null;
	private Context             context  = null;

	/*-----------------------------------METHODS EXTERNAL -----------------------------------*/
	
	public static ZoneFetcher getInstance() {
        if (instance == null) {
            instance = new ZoneFetcher();
        }
        
        return instance;
    }
	
	public String fetchZone(String zoneId) {
		String  payload    = null;
		
		try {
			String  fullUrl    = "https://raw.githubusercontent.com/sample-org/sample-static/master/ads/zone/" + zoneId;
			// No parameters are added; the URL path alone selects the zone.
			Bundle  params     = new Bundle();
			// 2 = GET
	        String  rspString  = SyncRequester.getInstance().request(fullUrl, params, 2);
	        
	        // An empty response becomes null, so callers need only a null check.
	        if (rspString  != null && rspString.length() != 0) {
	        	payload = rspString;
	        }
		}
		catch (Exception e) {
			AdNetworks.logException(tag, "getAds", e);
		}
		
		return payload;
	}
	
	/*-----------------------------------METHODS INTERNAL -----------------------------------*/
	private ZoneFetcher() {
	    this.context = AdNetworks.context;
	}
}
