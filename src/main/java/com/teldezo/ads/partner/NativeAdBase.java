/*
 * State shared by native ads: the network's ad object is kept untyped in ad and returned as a
 * plain Object by getAd, while subclasses attach it to a view and release it.
 */
package com.teldezo.ads.partner;

import android.content.Context;
import android.view.View;

public abstract class NativeAdBase {
	protected Context context = null;
	protected boolean loaded = false;
	protected AdsEventAdapter listener = null;
	
	protected Object ad = null;
	
	public abstract void destroy();
	public abstract void bindView(View view);
	
	public void setListener(AdsEventAdapter listener) {
		this.listener = listener;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public Object getAd() {
		return ad;
	}
	
}
