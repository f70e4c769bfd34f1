/*
 * Application subclass that, at process start, sets up Crashlytics through Fabric, prepares shared
 * preferences and file utilities, stores itself as a global instance, and then starts loading ads.
 */
package com.prisanex.catwallpaper

import android.app.Application

import com.crashlytics.android.Crashlytics
import com.prisanex.catwallpaper.utils.AdUtil
import com.prisanex.catwallpaper.utils.FileUtil
import com.prisanex.catwallpaper.utils.SharedPrefsFactory

import io.fabric.sdk.android.Fabric

class App : Application() {
    companion object {
        lateinit var mInstance: App
    }

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())

        SharedPrefsFactory.getInstance().initConfig(this)
        FileUtil.init()

        // Assigned before the AdUtil calls, so it is already set if they read it; reading
        // mInstance earlier throws UninitializedPropertyAccessException.
        mInstance = this
        AdUtil.getInstance()
        AdUtil.loadAds()
    }
}
