package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK class of this name, not the real SDK: the banner size
 * only.
 */
public class AdSize {
	/**
	 * Has no dimensions, unlike the SDK's 320x50 dp banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
