// Stand-in for the App42 cloud SDK's App42Exception (com.shephertz.app42.paas.sdk.android), which
// no Maven registry serves: what the in-memory services below throw, e.g. when nothing is found.
package com.shephertz.app42.paas.sdk.android;

public class App42Exception extends RuntimeException {
	public App42Exception(String message) {
		super(message);
	}
}
