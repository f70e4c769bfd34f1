/*
 * Shows wallpapers in a full-screen swipeable pager, starting at the index passed in the intent,
 * and lets the user mark favorites, share, save, or set the shown image as the system wallpaper.
 * onCreate builds the database helper, the bottom sheet and an empty adapter, then loadWallpapers
 * fills the shared wallpapers list on a background thread. mPosition is kept current by page
 * changes and picks the entry that every action works on. Share and set-wallpaper fetch the image
 * through Glide on worker threads; save runs only after the generated storage-permission check.
 */
package com.prisanex.catwallpaper

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prisanex.catwallpaper.database.DatabaseHelper
import com.prisanex.catwallpaper.utils.AdUtil
import com.prisanex.catwallpaper.utils.DownloadCallBack
import com.prisanex.catwallpaper.utils.FileUtil

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_detail.*
import kotlinx.android.synthetic.main.more_bottom_sheet.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * Makes the permissions library generate saveWithPermissionCheck and the two-argument
 * onRequestPermissionsResult dispatcher used below.
 */
@RuntimePermissions
class DetailActivity : AppCompatActivity() {
    lateinit var db: DatabaseHelper
    lateinit var adapter: ViewPagerAdapter
    /**
     * Index into wallpapers of the page on screen; it is seeded from the intent extra and then
     * updated by onPageSelected.
     */
    private var mPosition = 0
    lateinit var moreDialog: BottomSheetDialog
    /**
     * When it equals "type_favorite", only favorites are loaded and back returns RESULT_OK; any
     * other value loads every stored wallpaper.
     */
    lateinit var type: String
    var wallpapers: ArrayList<Wallpaper> = ArrayList()

    private fun loadWallpapers() {
        progressBar.visibility = View.VISIBLE
        // The database read runs off the main thread, and only the results touch views, inside
        // runOnUiThread.
        Thread(Runnable {
            val loaded = when (type) {
                "type_favorite" -> db.allWallpapers.filter {
                    it.isFavorite
                }
                else -> db.allWallpapers
            }

            runOnUiThread {
                wallpapers.addAll(loaded)
                progressBar.visibility = View.GONE

                // The adapter gets the list only after it is filled; then the pager jumps to the
                // start index and the favorite button shows that entry's state.
                adapter.wallpapers = wallpapers
                viewPager.currentItem = mPosition
                val wallpaper = wallpapers[mPosition]
                fabFavorite.isSelected = wallpaper.isFavorite
            }
        }).start()
    }

    private fun setListeners() {
        imgBack.setOnClickListener {
            onBackPressed()
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps mPosition on the visible page so the buttons below act on it, and
                // refreshes the favorite button from the adapter's entry.
                mPosition = position
                val wallpaper = adapter.getWallpaper(mPosition)
                fabFavorite.isSelected = wallpaper.isFavorite

                AdUtil.showAds()
            }
        })

        fabFavorite.setOnClickListener {
            // Flips the flag in memory, mirrors it in the button's selected state, and persists it
            // with updateWallpaper.
            val wallpaper = wallpapers[mPosition]
            val favorite = !wallpaper.isFavorite
            fabFavorite.isSelected = favorite
            wallpaper.isFavorite = favorite
            db.updateWallpaper(wallpaper)
        }

        fabMore.setOnClickListener {
            // The option listeners are attached again each time the sheet opens; each one
            // dismisses the sheet after starting its action.
            moreDialog.show()
            moreDialog.tvShare?.setOnClickListener {
                onShareClick()
                moreDialog.dismiss()
            }

            moreDialog.tvSave?.setOnClickListener {
                onSaveClick()
                moreDialog.dismiss()
            }

            moreDialog.tvSetAsWallpaper?.setOnClickListener {
                onSetWallpaperClick()
                moreDialog.dismiss()
            }
        }

    }

    private fun onShareClick() {
        share(wallpapers[mPosition].path)
    }

    private fun onSaveClick() {
        saveWithPermissionCheck()
    }

    private fun onSetWallpaperClick() {
        setWallpaper()
    }


    private fun setViewPager() {
        // With no extra the pager starts at 0; the adapter stays empty until loadWallpapers
        // finishes.
        mPosition = intent.getIntExtra("position_key", 0)
        adapter = ViewPagerAdapter(this, ArrayList())
        viewPager.adapter = adapter

        loadWallpapers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_detail)

        db = DatabaseHelper(this)
        // A missing type extra is treated as the favorites screen.
        type = intent.getStringExtra("type_key") ?: "type_favorite"
        moreDialog = BottomSheetDialog(this)
        moreDialog.setContentView(R.layout.more_bottom_sheet)

        // setViewPager assigns adapter, which the page-change listener added next reads when a
        // page is selected.
        setViewPager()
        setListeners()

        AdUtil.showAds()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated dispatcher, which calls save once the storage
        // permissions are granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    fun save() {
        // Both callbacks post their toasts through runOnUiThread, so download may invoke them from
        // any thread.
        FileUtil.download(this, wallpapers[mPosition].path, object : DownloadCallBack {
            override fun onFail() {
                runOnUiThread {
                    Toast.makeText(this@DetailActivity, getString(R.string.error), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onSuccess() {
                runOnUiThread {
                    Toast.makeText(
                        this@DetailActivity,
                        getString(R.string.successful),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    private fun setWallpaper() {
        Thread(Runnable {
            val wallpaper = wallpapers[mPosition]
            // The blocking Glide get() loads storage_url + path + ".jpg" on this worker thread;
            // runCatching keeps any failure so getOrThrow rethrows it on the UI thread into the
            // same error toast as setBitmap failures.
            val bitmap = runCatching {
                Glide.with(this@DetailActivity).asBitmap()
                    .load(getString(R.string.storage_url) + "${wallpaper.path}.jpg").submit()
                    .get()
            }

            runOnUiThread {
                try {
                    val wm = WallpaperManager.getInstance(applicationContext)
                    wm.setBitmap(bitmap.getOrThrow())
                    Toast.makeText(this@DetailActivity, R.string.successful, Toast.LENGTH_SHORT)
                        .show()
                } catch (e: Exception) {
                    Toast.makeText(
                        this@DetailActivity,
                        getString(R.string.error) + e.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }).start()
    }

    private fun share(path: String) {
        Thread(Runnable {
            try {
                val bitmap = Glide.with(this@DetailActivity).asBitmap()
                    .load(getString(R.string.storage_url) + "$path.jpg").submit()
                    .get()

                // The image is re-encoded as PNG at quality 100 into an app-private file named by
                // the current millisecond time.
                val file = File(filesDir, "${System.currentTimeMillis()}.png")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

                // The file is exposed through this FileProvider authority, and
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
                val contentUri = FileProvider.getUriForFile(
                    this@DetailActivity,
                    "com.prisanex.luffy.fileprovider",
                    file
                )

                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/png"
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                startActivity(shareIntent)

                // Recycled only after the PNG has been written and the intent started.
                bitmap.recycle()
            } catch (e: Exception) {
                // Load, write or share failures are only printed; the user sees no message.
                e.printStackTrace()
            }
        }).start()
    }

    override fun onBackPressed() {
        // On the favorites screen back finishes with RESULT_OK and shows no ad; otherwise an ad is
        // requested before the default back handling.
        if (type == "type_favorite") {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            AdUtil.showAds()
            super.onBackPressed()
        }
    }
}
