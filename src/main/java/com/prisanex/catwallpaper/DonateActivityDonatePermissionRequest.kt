/*
 * Wraps a deferred donate call with its sku and request code. The activity is held weakly, so
 * grant and proceed do nothing once it has been collected. grant replays donate, and proceed asks
 * for the billing permission again.
 */
package com.prisanex.catwallpaper

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

class DonateActivityDonatePermissionRequest(target: DonateActivity, private val sku: String, private val requestCode: Int) : GrantableRequest {
    private val weakTarget: WeakReference<DonateActivity> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.let {
            ActivityCompat.requestPermissions(it, PERMISSION_DONATE, REQUEST_DONATE)
        }
    }

    override fun grant() {
        weakTarget.get()?.donate(sku, requestCode)
    }

    override fun cancel() {
    }

}
