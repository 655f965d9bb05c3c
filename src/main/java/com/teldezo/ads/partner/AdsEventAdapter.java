/*
 * Ad event callbacks with empty bodies, so a listener overrides only the events it needs.
 */
package com.teldezo.ads.partner;

public class AdsEventAdapter {
	public void onFailed() {
	}

	public void onRewarded(int amount, String type) {
	}
	
	public void onLoaded() {
	}
	
	public void onClicked() {
	}

	public void onClosed() {
	}
}
