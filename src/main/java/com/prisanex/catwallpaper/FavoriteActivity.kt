/*
 * Lists the wallpapers marked as favorite in a grid and shows a banner ad. loadFavorites reads
 * every wallpaper from the database, keeps the favorites and hands them to the adapter, showing a
 * placeholder text when none remain. Tapping an item opens DetailActivity for a result, and a
 * RESULT_OK reply triggers a reload.
 */
package com.prisanex.catwallpaper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.prisanex.catwallpaper.database.DatabaseHelper
import com.prisanex.catwallpaper.utils.AdUtil

import kotlinx.android.synthetic.main.activity_favorite.*

class FavoriteActivity : AppCompatActivity(), WallpaperAdapter.OnClickWallpaperListener {

    lateinit var adapter: WallpaperAdapter

    // Filters in memory, so adapter positions index the favorites list and not the full table; for
    // example, if only the third and fifth wallpapers are favorites, they appear at positions 0
    // and 1.
    private fun loadFavorites(){
        val list = DatabaseHelper(this).getAllWallpapers()
        val favoriteList = ArrayList<Wallpaper>()
        for (w in list){
            if(w.isFavorite){
                favoriteList.add(w)
            }
        }
        adapter.setWallpapers(favoriteList)
        if(favoriteList.isEmpty())
            tvNoItemFound.visibility = View.VISIBLE
        else
            tvNoItemFound.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 matches the code used in onClickWallpaper; any other result leaves the list
        // unchanged.
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
            loadFavorites()
        }
    }

    override fun onBackPressed() {
        AdUtil.showAds()
        super.onBackPressed()
    }

    override fun onClickWallpaper(position: Int) {
        val intent = Intent(this, DetailActivity::class.java)
        intent.putExtra("type_key", "type_favorite")
        intent.putExtra("position_key", position)
        startActivityForResult(intent, 1001)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        imgBack.setOnClickListener { onBackPressed() }

        adapter = WallpaperAdapter(this, this)
        recycler.adapter = adapter
        recycler.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.column))

        loadFavorites()

        AdUtil.showAds()
        val adRequest = AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build()
        // The ad unit is set only when the layout left it empty, because an AdView accepts its
        // size and unit id only once.
        if (TextUtils.isEmpty(adView.adUnitId)) {
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = resources.getString(R.string.banner_home_footer)
        }
        adView.loadAd(adRequest)
    }
}
