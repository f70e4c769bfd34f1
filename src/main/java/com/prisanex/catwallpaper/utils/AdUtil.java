/*
 * Lazily sets up one interstitial ad and one rewarded video ad from the Google Mobile Ads SDK,
 * holds them in static fields, and throttles interstitial display. Until getInstance runs, the ad
 * fields are null, so the load and show methods do nothing. The interstitial reloads itself after
 * closing or failing to load. Each shown interstitial saves its time in shared preferences, so the
 * next one waits at least 20 seconds.
 */
package com.prisanex.catwallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.prisanex.catwallpaper.App;
import com.prisanex.catwallpaper.R;

public class AdUtil {
    public static AdUtil adsUtil;
    public static InterstitialAd mInterstital;
    public static RewardedVideoAd mRewardVideo;

    public static boolean canShowAds() {
        long lastTimeShowAds = SharedPreferencesUtils.getLastTimeShowAds();
        long currentTime = System.currentTimeMillis();
        // Compares elapsed milliseconds; e.g. last shown at 100000 and now 115000 gives 15000,
        // under 20000, so false.
        if (currentTime - lastTimeShowAds >= 20 * 1000) {
            return true;
        }
        return false;
    }

    public static String getAdUnit() {
        return App.mInstance.getString(R.string.interstitial_full_screen);
    }

    public static AdUtil getInstance() {
        // Not synchronized; only the first call creates the ads and starts loading both.
        if (adsUtil == null) {
            adsUtil = new AdUtil();

            mInterstital = new InterstitialAd(App.mInstance);
            mRewardVideo = MobileAds.getRewardedVideoAdInstance(App.mInstance);

            String adUnit = getAdUnit();
            mInterstital.setAdUnitId(adUnit);
            // Reloading on close and on failure keeps an interstitial ready; without a network
            // loadAds sends nothing, so retries stop until loadAds is called again.
            mInterstital.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAds();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    loadAds();
                }
            });
            loadAds();
            loadRewardedVideoAd();
        }
        return adsUtil;
    }

    public static void loadAds() {
        if (mInterstital != null && isNetworkAvailable(App.mInstance)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstital.loadAd(adRequest);
        }
    }

    public static void loadRewardedVideoAd() {
        // Skips the request while a video is already loaded, so repeated calls don't replace it.
        if (mRewardVideo != null && !mRewardVideo.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mRewardVideo.loadAd(App.mInstance.getString(R.string.reward_video), adRequest);
        }
    }

    public static void setRewardVideoListener(RewardedVideoAdListener listener) {
        // Throws NullPointerException if getInstance has not run yet.
        mRewardVideo.setRewardedVideoAdListener(listener);
    }

    public static void showAds() {
        if (mInterstital != null && mInterstital.isLoaded() && canShowAds()) {
            mInterstital.show();
            // The time is saved only after a real show, so skipped calls leave the 20-second
            // window unchanged.
            SharedPreferencesUtils.setLastTimeShowAds(System.currentTimeMillis());
        }
    }

    public static void showRewardVideo() {
        if (mRewardVideo != null && mRewardVideo.isLoaded()) {
            mRewardVideo.show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network counts as no connection.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return false;
    }
}
