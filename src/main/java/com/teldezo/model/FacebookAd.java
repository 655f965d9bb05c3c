/*
 * A Facebook ad descriptor built from one zone item JSON object. fromJson returns null unless
 * placement_id and format are both non-empty, and AdLoader skips null results.
 */
package com.teldezo.model;

import com.teldezo.AdNetworks;

import org.json.JSONObject;

public class FacebookAd {

	private static final String tag = FacebookAd.class.getSimpleName();

	/*-----------------------------------PUBLIC PROPERTIES  -----------------------------------*/

    public String placementId 	= null;
    public String format 		= null;
	
	/*-----------------------------------METHODS EXTERNAL -----------------------------------*/

	public static FacebookAd fromJson(JSONObject payload) {
		FacebookAd instance = null;
	    
	    try {
	    	JSONObject   input 			= payload;
	    	
	    	// optString returns an empty string for missing keys, so the length checks below
	    	// reject absent fields.
	    	String 	placementId			= input.optString("placement_id");
		    String 	format				= input.optString("format");
	        
	        if (placementId  != null && placementId.length() != 0 && format != null && format.length() != 0) {
		        // 1. Init ad
		        instance               	= new FacebookAd();
		        instance.placementId    = placementId;
		        instance.format    		= format;
		    }
	    }
	    catch (Exception e) {
	    	// Errors such as a null payload end here, and null is returned.
	    	AdNetworks.logException(tag, "deserialize", e);
	    }
	    
	    return instance;
	}
}
