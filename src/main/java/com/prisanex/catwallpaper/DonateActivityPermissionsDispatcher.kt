/*
 * Guards donate behind the billing permission. If the permission is already held, donate runs at
 * once. Otherwise the call is stored in PENDING_DONATE and the permission is requested, and a
 * verified result later replays the stored call.
 */
package com.prisanex.catwallpaper

import androidx.core.app.ActivityCompat

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

const val REQUEST_DONATE = 1

val PERMISSION_DONATE = arrayOf("com.android.vending.BILLING")

/**
 * Shared by all DonateActivity instances; any result for REQUEST_DONATE clears it, whether granted
 * or not.
 */
private var PENDING_DONATE: GrantableRequest? = null

fun DonateActivity.donateWithPermissionCheck(sku: String, requestCode: Int) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DONATE)) {
        donate(sku, requestCode)
    } else {
        PENDING_DONATE = DonateActivityDonatePermissionRequest(this, sku, requestCode)
        ActivityCompat.requestPermissions(this, PERMISSION_DONATE, REQUEST_DONATE)
    }
}

fun DonateActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_DONATE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_DONATE?.grant()
            }
            PENDING_DONATE = null
        }
    }
}
