package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK interstitial, not the real SDK: fetches and shows
 * nothing. loadAd reports onAdLoaded and show reports onAdClosed, each on the main thread to the
 * listener set by then, as the SDK's callbacks arrive after the call.
 */
public class InterstitialAd {
	private AdListener listener = new AdListener();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean loading, loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Always succeeds, unlike the SDK, whose loads can fail.
	 */
	public void loadAd(AdRequest request) {
		loading = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdClosed();
			}
		});
	}
}
