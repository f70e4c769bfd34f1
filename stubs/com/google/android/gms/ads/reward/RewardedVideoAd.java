// Stand-in for the ad SDK's rewarded video (the SDK is not served): a load marks it loaded, with
// no network and nothing fetched; show() unloads it.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private boolean loaded;

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public void show() {
        loaded = false;
    }
}
