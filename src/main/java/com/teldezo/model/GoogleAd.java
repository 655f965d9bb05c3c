/*
 * A Google ad descriptor parsed from one zone item. fromJson needs non-empty format, app_id and
 * unit_id, or it returns null so AdLoader drops the item.
 */
package com.teldezo.model;

import com.teldezo.AdNetworks;

import org.json.JSONObject;

public class GoogleAd {

	private static final String tag = GoogleAd.class.getSimpleName();

	/*-----------------------------------PUBLIC PROPERTIES  -----------------------------------*/

    public String format 		= null;
    public String appId 		= null;
    public String unitId 		= null;
	
	/*-----------------------------------METHODS EXTERNAL -----------------------------------*/

	public static GoogleAd fromJson(JSONObject payload) {
		GoogleAd instance  = null;
	    
	    try {
	    	JSONObject   input 			= payload;
	    	
	    	String 	format				= input.optString("format");
	    	String 	appId				= input.optString("app_id");
	    	String 	unitId				= input.optString("unit_id");
	        
	        // All three keys must be non-empty; for example, an item with format and app_id but no
	        // unit_id yields null.
	        if (format!= null && format.length() != 0 && appId != null && appId.length() != 0 && unitId != null && unitId.length() != 0) {
		        // 1. Init ad
		        instance               	= new GoogleAd();
		        instance.format    		= format;
		        instance.appId    		= appId;
		        instance.unitId    		= unitId;
		    }
	    }
	    catch (Exception e) {
	    	// Errors such as a null payload are logged, and null is returned.
	    	AdNetworks.logException(tag, "deserialize", e);
	    }
	    
	    return instance;
	}
}
