package com.teldezo.listener;

import com.teldezo.model.FacebookAd;
import com.teldezo.model.GoogleAd;

/**
 * At most one method fires per scheduleAd call, on the UI thread.
 */
public class ScheduleCallback {
	
	public void onEmpty() {}
	
	public void onFacebookAd(FacebookAd ad) {}
	
	public void onGoogleAd(GoogleAd ad) {}
	
}
