package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK banner, not the real SDK: a plain View that fetches and
 * shows nothing. loadAd reports onAdLoaded on the main thread, to the listener set by then.
 */
public class AdView extends View {
	private AdListener listener = new AdListener();

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	/**
	 * Always reports a load, unlike the SDK, whose loads can fail.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdLoaded();
			}
		});
	}
}
