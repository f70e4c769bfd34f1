/*
 * Permission handling for DetailActivity's save. saveWithPermissionCheck calls save at once when
 * both storage permissions are held, and otherwise requests them under REQUEST_SAVE. The result
 * handler calls save only when that request comes back with every permission granted.
 */
package com.prisanex.catwallpaper

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

const val REQUEST_SAVE = 0

@JvmField
val PERMISSION_SAVE =
  arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun DetailActivity.saveWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SAVE)) {
    save()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_SAVE, REQUEST_SAVE)
  }
}

fun DetailActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_SAVE -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        save()
      }
    }
  }
}
