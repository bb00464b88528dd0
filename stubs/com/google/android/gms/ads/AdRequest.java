package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK class of this name, not the real SDK: an empty request.
 */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
