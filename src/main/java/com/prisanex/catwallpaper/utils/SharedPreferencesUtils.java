/*
 * Stores and reads the last interstitial show time and a first-time flag through the
 * SharedPrefsFactory instance, under the two key constants below.
 */
package com.prisanex.catwallpaper.utils;

public class SharedPreferencesUtils {
    public static final String LAST_TIME_SHOW_ADS = "last_time_show_ads";
    public static final String FIRST_TIME = "first_time";

    public static void setLastTimeShowAds(long currentTimeMillis) {
        SharedPrefsFactory.getInstance().put(LAST_TIME_SHOW_ADS, currentTimeMillis);
    }

    public static Boolean getFirstTime() {
        return SharedPrefsFactory.getInstance().get(FIRST_TIME, Boolean.class);
    }

    public static void putFirstTime(boolean firstTime) {
        SharedPrefsFactory.getInstance().put(FIRST_TIME, firstTime);
    }

    public static long getLastTimeShowAds() {
        // The unboxed value is the millisecond time that AdUtil.canShowAds compares with
        // System.currentTimeMillis.
        return SharedPrefsFactory.getInstance().get(LAST_TIME_SHOW_ADS, Long.class).longValue();
    }
}
