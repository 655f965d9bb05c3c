/*
 * Receives ad lifecycle events; each method is an empty default, so subclasses override only the
 * events they need.
 */
package com.teldezo.ads;

public class AdsCallback {
    public void onLoaded() {}
    public void onError(int errorCode, String message) {}
    public void onClicked() {}
    public void onRewarded(int amount, String type) {}
    public void onClosed() {}
}
