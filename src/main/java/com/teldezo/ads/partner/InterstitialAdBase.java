/*
 * State shared by full-screen ads: subclasses set loaded from network callbacks and forward events
 * to the listener, and isLoaded reports that flag.
 */
package com.teldezo.ads.partner;

import android.content.Context;

public abstract class InterstitialAdBase {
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
}
