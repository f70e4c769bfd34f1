/*
 * Exercises the share, save and set-as-wallpaper entries of DetailActivity's more dialog. Each
 * action runs first on cat2 and then with that slot swapped for a wallpaper named missing, and the
 * test checks the toasts, files and intents it leaves behind. Worker threads are waited on with
 * TestSupport.idleUntil, or with a sleep followed by a looper idle.
 */
package com.prisanex.catwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.prisanex.catwallpaper.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The more sheet's actions on the second wallpaper, cat2, fetched from the storage stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * Save asks for both storage permissions, and the tests deny or grant them together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private DetailActivity detail;

    @Before
    public void openMoreSheet() throws Exception {
        TestSupport.startStorage();
        // Opens index 1 of the all-wallpapers list in the pager before the more button is pressed.
        detail = TestSupport.openPager("type_all", 1);
        detail.findViewById(R.id.fabMore).performClick();
    }

    private void tap(int id) {
        detail.moreDialog.findViewById(id).performClick();
    }

    private void tapWithoutTheFile(int id) {
        // Clearing the toast first stops the previous action's toast from satisfying the next
        // wait.
        ShadowToast.reset();
        // Replaces index 1 in the detail list itself, so the next action works on path missing,
        // whose fetch is expected to fail.
        detail.getWallpapers().set(1, new Wallpaper(99, "missing", false));
        tap(id);
    }

    @Test
    public void shareSendsTheImageAsAPngThroughTheFileProvider() throws Exception {
        tap(R.id.tvShare);
        Intent[] sent = new Intent[1];
        TestSupport.idleUntil(() -> (sent[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("image/png", sent[0].getType());
        // The image is shared by content URI through the file provider, not by file path.
        Uri uri = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.prisanex.luffy.fileprovider", uri.getAuthority());

        // The test finds the shared file in filesDir under the URI's last path segment.
        File png = new File(detail.getFilesDir(), uri.getLastPathSegment());
        // The first four bytes must be the PNG signature, and the decoded size must be 48 by 64,
        // the size of cat2.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));
        BufferedImage image = ImageIO.read(png);
        assertEquals(48, image.getWidth());
        assertEquals(64, image.getHeight());

        Throwable[] crash = {null};
        // A default handler catches any uncaught exception from a worker thread. Three seconds
        // later none must have arrived, so a failed share must not crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        tapWithoutTheFile(R.id.tvShare);
        Thread.sleep(3000);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void saveWritesTheImageIntoTheAppFolderOnlyWhenPermitted() throws Exception {
        File saved = new File(FileUtil.getFolder(), "cat2.jpg");
        tap(R.id.tvSave);
        // With both permissions denied, nothing is written and no toast appears, even after the
        // worker has had time to run.
        detail.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(saved.exists());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(detail.getApplication()).grantPermissions(STORAGE);
        tap(R.id.tvSave);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        // The saved file must equal the served cat2.jpg byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/storage/cat2.jpg").toPath()), Files.readAllBytes(saved.toPath()));

        tapWithoutTheFile(R.id.tvSave);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsWallpaperHandsTheImageToWallpaperManager() throws Exception {
        tap(R.id.tvSetAsWallpaper);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        // Robolectric's WallpaperManager shadow keeps the bitmap set for the system flag, so its
        // size shows the image itself was applied.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(48, wallpaper.getWidth());
        assertEquals(64, wallpaper.getHeight());

        tapWithoutTheFile(R.id.tvSetAsWallpaper);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start is compared, so the error toast may carry more text after the error
        // string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(detail.getString(R.string.error)));
    }
}
