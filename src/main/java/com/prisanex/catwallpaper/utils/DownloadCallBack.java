package com.prisanex.catwallpaper.utils;

/**
 * Called on the download's worker thread.
 */
public interface DownloadCallBack {
    void onFail();

    void onSuccess();
}
