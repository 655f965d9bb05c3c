/*
 * No-op ad event callbacks; subclasses override only the events they handle.
 */
package com.teldezo.quiz.ads;

/**
 * Listener Event Ads
 */
public class AdsListener {

	public void onAdsLoaded() {

	}

	public void onAdsLoadFailed() {

	}

	public void onAdsClosed() {

	}

	public void onAdsRewarded() {

	}

}
