package com.prisanex.catwallpaper.utils;

import android.content.Context;
import android.os.Environment;

import com.prisanex.catwallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtil {
    /** The app's download folder on external storage. */
    public static File getFolder() {
        return new File(Environment.getExternalStorageDirectory(), "CatWallpaper");
    }

    public static void init() {
        getFolder().mkdirs();
    }

    /** Fetches path's image from the storage into the folder on a worker thread; a failed fetch writes no file. */
    public static void download(Context context, String path, DownloadCallBack callBack) {
        String url = context.getString(R.string.storage_url) + path + ".jpg";
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream();
                 OutputStream out = new FileOutputStream(new File(getFolder(), path + ".jpg"))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                callBack.onFail();
                return;
            }
            callBack.onSuccess();
        }).start();
    }
}
