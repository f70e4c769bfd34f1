// Stand-in for the ad SDK's rewarded video listener (the SDK is not served).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
}
