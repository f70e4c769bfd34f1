/*
 * Binds a list of wallpapers to grid cells and reports taps to the listener by position. Each cell
 * is an ImageView that Glide fills from a storage URL built the same way as ViewPagerAdapter's.
 */
package com.prisanex.catwallpaper

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class WallpaperAdapter(private val context: Context, private val listener: OnClickWallpaperListener) :
    RecyclerView.Adapter<WallpaperAdapter.ViewHolder>() {
    /**
     * Empty until setWallpapers is called, so the grid shows nothing before the database read.
     */
    private var wallpapers: List<Wallpaper> = ArrayList()

    interface OnClickWallpaperListener {
        fun onClickWallpaper(position: Int)
    }

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    fun setWallpapers(wallpapers: List<Wallpaper>) {
        this.wallpapers = wallpapers
        notifyDataSetChanged()
    }

    override fun getItemCount() = wallpapers.size

    /**
     * The item_wallpaper layout's root has to be an ImageView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load(context.getString(R.string.storage_url) + wallpapers[position].path + ".jpg")
            .into(holder.imageView)
        // adapterPosition is read at tap time, so the index reflects the list as it is then, not
        // as it was when the cell was bound.
        holder.imageView.setOnClickListener { listener.onClickWallpaper(holder.adapterPosition) }
    }
}
