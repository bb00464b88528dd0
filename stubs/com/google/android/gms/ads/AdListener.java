package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK class of this name, not the real SDK: only the callbacks
 * the project overrides, both doing nothing.
 */
public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
