/*
 * Holds the ad unit and placement identifiers. AdView reads the banner key and InterstitialAd
 * reads the welcome and lose keys; every value is passed as it stands to the ad SDK calls.
 */
package com.branevel.ballpool.ads;

public class AdsKey {

    public static final String ADS_FB_BANNER = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static final String ADS_FB_NATIVE = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static final String ADS_ADMOB_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADS_ADMOB_FUllSCREEN_LOSE = "YOUR_ADMOB_FULLSCREEN_LOSE_UNIT_ID";
    public static final String ADS_ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static final String ADS_ADMOB_WELCOME = "YOUR_ADMOB_WELCOME_UNIT_ID";
    public static final String ADS_ADMOB_NATIVE = "YOUR_ADMOB_NATIVE_UNIT_ID";

    public static final String ADS_FB_WELCOME = "YOUR_FB_WELCOME_PLACEMENT_ID";

    public static final String ADS_APPNEXT_DISCOVER_SCREEN = "YOUR_APPNEXT_DISCOVER_PLACEMENT_ID";
    public static final String ADS_APPNEXT_WELCOME = "YOUR_APPNEXT_WELCOME_PLACEMENT_ID";
}
