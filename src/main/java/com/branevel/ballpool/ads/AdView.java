/*
 * Wraps an AdMob banner and places it in Main's ads layout. show reuses a banner that is already
 * the layout's first child by making the layout visible. Otherwise it loads this banner, and when
 * the load finishes it swaps the layout contents for the banner. hide only sets the layout to
 * GONE.
 */
package com.branevel.ballpool.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.branevel.ballpool.Main;

public class AdView {
    
    private Activity mContext;
    private com.google.android.gms.ads.AdView googleAds;
    
    public AdView(Activity context) {
        this.mContext = context;
        // Each wrapper builds its own banner with the configured banner unit and standard banner
        // size.
        googleAds = new com.google.android.gms.ads.AdView(mContext);
        googleAds.setAdUnitId(AdsKey.ADS_ADMOB_BANNER);
        googleAds.setAdSize(AdSize.BANNER);
    }
    
    public void show() {
        showGooleAds();
    }
    
    public void hide() {
        hideGoogleAds();
    }
    
    private void showGooleAds() {
        // For a context other than Main, show does nothing.
        if (mContext instanceof Main) {
            // A Google banner left in the layout by an earlier load is shown again instead of
            // requesting a new ad.
            if (((Main) mContext).getAdsLayout().getChildAt(0) != null && ((Main) mContext).getAdsLayout().getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                ((Main) mContext).getAdsLayout().setVisibility(View.VISIBLE);
            } else {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                googleAds.loadAd(adBuilder.build());
                googleAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (mContext instanceof Main) {
                            ((Main) mContext).getAdsLayout().removeAllViews();
                            ((Main) mContext).getAdsLayout().addView(googleAds);
                            if (((Main) mContext).getAdsLayout().getVisibility() != View.VISIBLE) {
                                ((Main) mContext).getAdsLayout().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }
    
    private void hideGoogleAds() {
        ((Main) mContext).getAdsLayout().setVisibility(View.GONE);
    }
    
    private void showFacebookAds() {
    
    }
}
