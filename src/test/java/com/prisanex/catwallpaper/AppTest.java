/*
 * Checks, under Robolectric, what the app's onCreate sets up, the two ad preferences and the
 * timing rule of AdUtil.showAds. Each test runs on a freshly started App.
 */
package com.prisanex.catwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.prisanex.catwallpaper.utils.AdUtil;
import com.prisanex.catwallpaper.utils.FileUtil;
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** AdUtil keeps its ads in statics, which outlive each test's App: start App afresh. */
    @Before
    public void startApp() {
        AdUtil.adsUtil = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void appStartMakesTheDownloadFolderAndLoadsAds() {
        assertTrue(FileUtil.getFolder().isDirectory());
        assertTrue(AdUtil.mInterstital.isLoaded());
        assertTrue(AdUtil.mRewardVideo.isLoaded());
    }

    @Test
    public void prefsKeepTheLastAdTimeAndTheFirstTimeFlag() {
        // No ad has been shown yet in this test, so the last ad time reads the default 0.
        assertEquals(0, SharedPreferencesUtils.getLastTimeShowAds());
        SharedPreferencesUtils.putFirstTime(true);
        assertTrue(SharedPreferencesUtils.getFirstTime());
    }

    @Test
    public void adsShowAtMostOnceIn20SecondsAndLoadOnlyOnline() {
        // Traced: the first showAds stamps the time. With the stamp 10 s old, a second call leaves
        // it as it is; with it 20 s old, a third call stamps it anew.
        AdUtil.showAds();
        assertTrue(SharedPreferencesUtils.getLastTimeShowAds() > 0);
        long tenSecondsAgo = System.currentTimeMillis() - 10_000;
        SharedPreferencesUtils.setLastTimeShowAds(tenSecondsAgo);
        AdUtil.showAds();
        assertEquals(tenSecondsAgo, SharedPreferencesUtils.getLastTimeShowAds());
        SharedPreferencesUtils.setLastTimeShowAds(tenSecondsAgo - 10_000);
        AdUtil.showAds();
        assertTrue(SharedPreferencesUtils.getLastTimeShowAds() > tenSecondsAgo);

        Context app = RuntimeEnvironment.getApplication();
        // With no active network and the stamp cleared, showAds must leave the interstitial
        // unloaded.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SharedPreferencesUtils.setLastTimeShowAds(0);
        AdUtil.showAds();
        assertFalse(AdUtil.mInterstital.isLoaded());
    }
}
