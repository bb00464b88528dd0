/*
 * Manages two Google interstitial slots, welcome and lose, bound to one context. showGoogleAds
 * shows a loaded ad at once, waits for an ad still loading, or else builds a new ad that shows
 * itself when loaded. createInterstitialGoogleAds preloads an ad without showing it, unless the
 * callback does. After a lose ad closes, a new lose ad is preloaded, so the next
 * showGoogleAds(TYPE_LOSE) usually finds one loaded or loading.
 */
package com.branevel.ballpool.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    /**
     * TYPE_EXIT has no branch in showGoogleAds or createInterstitialGoogleAds, and
     * createAndShowGooleAds handles it like TYPE_LOSE.
     */
    public static final int TYPE_WELCOME = 0;
    public static final int TYPE_EXIT = 1;
    public static final int TYPE_LOSE = 2;

    private Context mContext;
    private com.google.android.gms.ads.InterstitialAd googleAdsWelcome;
    private com.google.android.gms.ads.InterstitialAd googleAdsLose;

    public InterstitialAd(Context context) {
        this.mContext = context;
    }

    public void showGoogleAds(int type) {
        if (type == TYPE_WELCOME) {
            // A loaded ad is shown with whatever listener it already has; for the welcome slot
            // nothing reloads it afterwards.
            if (googleAdsWelcome != null && googleAdsWelcome.isLoaded()) {
                googleAdsWelcome.show();
            } else if (googleAdsWelcome != null && googleAdsWelcome.isLoading()) {
                if (googleAdsWelcome.isLoading()) {
                    // This replaces any listener, including a callback passed to
                    // createInterstitialGoogleAds, so the ad shows itself once loading ends.
                    googleAdsWelcome.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            googleAdsWelcome.show();
                        }
                    });
                }
            } else {
                // Covers a slot that is empty or neither loaded nor loading, for example after a
                // failed load; a new ad is built.
                createAndShowGooleAds(type);
            }
        } else if (type == TYPE_LOSE) {
            if (googleAdsLose != null && googleAdsLose.isLoaded()) {
                googleAdsLose.show();
                // The listener is set after show, so closing this ad queues the next lose ad.
                googleAdsLose.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Builds a new lose ad with no listener, which replaces googleAdsLose and
                        // loads quietly until the next show call.
                        createInterstitialGoogleAds(TYPE_LOSE, null);
                    }
                });
            } else if (googleAdsLose != null && googleAdsLose.isLoading()) {
                if (googleAdsLose.isLoading()) {
                    // The replacing listener must both show on load and preload again on close,
                    // because it overwrites the one set at creation.
                    googleAdsLose.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            googleAdsLose.show();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            createInterstitialGoogleAds(TYPE_LOSE, null);
                        }
                    });
                }
            } else {
                createAndShowGooleAds(type);
            }
        }
    }

    /**
     * Each call builds a new ad object that replaces the slot's current one.
     */
    public void createAndShowGooleAds(int type) {
        if (type == TYPE_WELCOME) {
            googleAdsWelcome = new com.google.android.gms.ads.InterstitialAd(mContext);
            googleAdsWelcome.setAdUnitId(AdsKey.ADS_ADMOB_WELCOME);
            AdRequest adRequest = new AdRequest.Builder().build();
            googleAdsWelcome.loadAd(adRequest);
            googleAdsWelcome.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    googleAdsWelcome.show();
                }
            });

        } else {
            // Reached for any type other than welcome, TYPE_EXIT included.
            googleAdsLose = new com.google.android.gms.ads.InterstitialAd(mContext);
            googleAdsLose.setAdUnitId(AdsKey.ADS_ADMOB_FUllSCREEN_LOSE);
            AdRequest adRequest = new AdRequest.Builder().build();
            googleAdsLose.loadAd(adRequest);
            googleAdsLose.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    googleAdsLose.show();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Preloads without an auto-show listener, so the next lose ad appears only
                    // when showGoogleAds asks for it.
                    createInterstitialGoogleAds(TYPE_LOSE, null);
                }
            });
        }
    }

    /**
     * Loads without showing; an unknown type does nothing.
     */
    public void createInterstitialGoogleAds(int type, AdListener callback) {
        if (type == TYPE_WELCOME) {
            googleAdsWelcome = new com.google.android.gms.ads.InterstitialAd(mContext);
            googleAdsWelcome.setAdUnitId(AdsKey.ADS_ADMOB_WELCOME);
            AdRequest adRequest = new AdRequest.Builder().build();
            googleAdsWelcome.loadAd(adRequest);
            // With a null callback no listener is attached, so the ad stays loaded until
            // showGoogleAds displays it.
            if (callback != null) {
                googleAdsWelcome.setAdListener(callback);
            }
        } else if (type == TYPE_LOSE) {
            googleAdsLose = new com.google.android.gms.ads.InterstitialAd(mContext);
            googleAdsLose.setAdUnitId(AdsKey.ADS_ADMOB_FUllSCREEN_LOSE);
            AdRequest adRequest = new AdRequest.Builder().build();
            googleAdsLose.loadAd(adRequest);
            if (callback != null) {
                googleAdsLose.setAdListener(callback);
            }
        }
    }

    private void showFacebookAds() {

    }

    private void showAppNextAds() {

    }
}
