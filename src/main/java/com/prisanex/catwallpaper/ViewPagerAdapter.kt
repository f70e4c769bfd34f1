/*
 * Pages through a list of wallpapers, one full-size ImageView per page. Glide loads each page from
 * the storage URL plus the wallpaper's path and .jpg.
 */
package com.prisanex.catwallpaper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

class ViewPagerAdapter(private val context: Context, wallpapers: ArrayList<Wallpaper>) : PagerAdapter() {
    /**
     * Replacing the list calls notifyDataSetChanged, so the pager rereads the count.
     */
    var wallpapers = wallpapers
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun getWallpaper(position: Int) = wallpapers[position]

    override fun getCount() = wallpapers.size

    /**
     * instantiateItem returns the ImageView itself as the page key, so identity is the test, and
     * destroyItem can remove that key as a View.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(context.getString(R.string.storage_url) + wallpapers[position].path + ".jpg")
            .into(imageView)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
