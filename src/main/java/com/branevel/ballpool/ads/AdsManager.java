package com.branevel.ballpool.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Singleton. Every getInstance call replaces the shared context, so later ads use the most recent
 * caller's context; a new context also drops the interstitial holder made on the old one.
 */
public class AdsManager {
    private static AdsManager _instance = null;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private static Context mContext;

    public static AdsManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new AdsManager();
        }
        if (mContext != context) {
            _instance.interstitialAd = null;
        }
        mContext = context;
        return _instance;
    }

    /**
     * Creates a new banner wrapper on each call, so hideAdView only affects the latest one.
     */
    public void showAdView() {
        adView = new AdView((Activity) mContext);
        adView.show();
    }

    public void hideAdView() {
        if (adView != null) {
            adView.hide();
        }
    }

    /**
     * The interstitial holder is created lazily and keeps the context from its first use.
     */
    public void showInterstitialGoogleAds(int type) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(mContext);
        }
        interstitialAd.showGoogleAds(type);
    }


    public void createInterstitialGoogleAds(int type, AdListener callback){
        if(interstitialAd == null){
            interstitialAd = new InterstitialAd(mContext);
        }
        interstitialAd.createInterstitialGoogleAds(type, callback);
    }



}
