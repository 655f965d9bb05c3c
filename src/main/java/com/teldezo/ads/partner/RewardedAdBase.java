/*
 * State shared by rewarded ads: subclasses keep loaded in step with the network and report events
 * to the listener, and they supply show and destroy.
 */
package com.teldezo.ads.partner;

import android.content.Context;

public abstract class RewardedAdBase {
	protected Context context = null;
	protected boolean loaded = false;
	protected AdsEventAdapter listener = null;
	
	public void setListener(AdsEventAdapter listener) {
		this.listener = listener;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public abstract void show();
	public abstract void destroy();
	
}
