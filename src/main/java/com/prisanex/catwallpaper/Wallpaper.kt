package com.prisanex.catwallpaper

/**
 * One image on the storage; id is its database row, which updateWallpaper writes back to.
 */
class Wallpaper(val id: Long, val path: String, var isFavorite: Boolean)
