/*
 * Keeps the wallpaper list in an SQLite table named wallpaper, seeded once from a string-array
 * resource, and reads it back as Wallpaper objects. updateWallpaper writes back only the favorite
 * flag, matched by id.
 */
package com.prisanex.catwallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisanex.catwallpaper.R;
import com.prisanex.catwallpaper.Wallpaper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelper(Context context) {
        // Version 1 with no cursor factory. onCreate runs only when wallpaper.db does not yet
        // exist, so later edits to the resource array don't reach an existing database.
        super(context, "wallpaper.db", null, 1);
        this.context = context;
    }

    /**
     * Fills the table from the wallpaper list in resources, in its order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT starts a new table at id 1, so the first path in the array gets id 1 and
        // the second gets id 2. favorite starts at 0 for each row.
        db.execSQL("CREATE TABLE wallpaper (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,"
                + " favorite INTEGER DEFAULT 0)");
        for (String path : context.getResources().getStringArray(R.array.wallpapers)) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            db.insert("wallpaper", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every wallpaper in id order, so that lists filtered from it keep the same positions.
     */
    public ArrayList<Wallpaper> getAllWallpapers() {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("wallpaper", new String[]{"id", "path", "favorite"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Columns are read by their index in the projection: 0 is id, 1 is path and 2 is
                // favorite, and any nonzero favorite counts as true.
                wallpapers.add(new Wallpaper(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) != 0));
            }
        }
        return wallpapers;
    }

    public void updateWallpaper(Wallpaper wallpaper) {
        ContentValues values = new ContentValues();
        values.put("favorite", wallpaper.isFavorite() ? 1 : 0);
        // Only the favorite column changes. A wallpaper whose id has no row updates nothing.
        getWritableDatabase().update("wallpaper", values, "id = ?", new String[]{String.valueOf(wallpaper.getId())});
    }
}
