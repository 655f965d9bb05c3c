/*
 * An empty base callback; subclasses override onLoaded or onError to get load results.
 */
package com.teldezo.listener;

public class LoadCallback {

	public void onLoaded() {}
	
	public void onError(int code, String message) {}
}
