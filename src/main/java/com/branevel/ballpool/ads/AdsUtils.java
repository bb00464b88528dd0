/*
 * Both selectors always return ADMODS, whatever the state of the app.
 */
package com.branevel.ballpool.ads;

public class AdsUtils {

    public enum ADS_KIND {
        FACEBOOKADS, NEXTADS, ADMODS, NONE;
    }

    public static ADS_KIND getKindAds() {
        return ADS_KIND.ADMODS;
    }

    public static ADS_KIND getKindAdsWelCome() {
        return ADS_KIND.ADMODS;
    }
}
