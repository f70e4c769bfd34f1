/*
 * Shows every wallpaper from DatabaseHelper in a grid and opens DetailActivity for the tapped one.
 * The favorite and donate buttons each open their own activity.
 */
package com.prisanex.catwallpaper

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.prisanex.catwallpaper.database.DatabaseHelper

import kotlinx.android.synthetic.main.activity_main.*

/** The launcher: every wallpaper in a grid, and the ways to favorites and donate. */
class MainActivity : AppCompatActivity(), WallpaperAdapter.OnClickWallpaperListener {

    lateinit var adapter: WallpaperAdapter

    override fun onClickWallpaper(position: Int) {
        // DetailActivity gets type_all and the tapped index into the full list, in the same id
        // order that getAllWallpapers returns below.
        val intent = Intent(this, DetailActivity::class.java)
        intent.putExtra("type_key", "type_all")
        intent.putExtra("position_key", position)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnFavorite.setOnClickListener { startActivity(Intent(this, FavoriteActivity::class.java)) }
        btnDonate.setOnClickListener { startActivity(Intent(this, DonateActivity::class.java)) }

        adapter = WallpaperAdapter(this, this)
        recycler.adapter = adapter
        // The column count is read from resources, so a qualified resource folder can change it
        // per screen configuration.
        recycler.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.column))
        adapter.setWallpapers(DatabaseHelper(this).getAllWallpapers())
    }
}
