/*
 * Shared helpers for the Robolectric tests. startStorage launches a local HTTP server on the port
 * of the app's storage_url resource, serving files from stubs/storage. idleUntil pumps the paused
 * main looper until a condition holds. openPager launches DetailActivity with type and position
 * extras and returns once its pager has pages, relying on idleUntil because those pages arrive
 * through posts from worker threads. cell lays a RecyclerView out at a fixed size so the view for
 * a position exists and can be clicked.
 */
package com.prisanex.catwallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import storage.StorageServer;

final class TestSupport {
    private static boolean storageStarted;

    /** The storage stand-in, at the address of the app's storage setting. */
    static void startStorage() throws IOException {
        // The flag is static, so only the first call binds the port; a second HttpServer on the
        // same port would throw a BindException.
        if (!storageStarted) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.storage_url);
            StorageServer.start(Uri.parse(url).getPort(), new File("stubs/storage"));
            storageStarted = true;
        }
    }

    /** Runs the paused main looper until condition holds, so that worker threads' posts reach it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any pumping, so a condition that already holds returns
        // at once; the deadline is 60 seconds from the call.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives worker threads time to post before the next idle.
            Thread.sleep(10);
        }
    }

    static DetailActivity openPager(String type, int position) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("type_key", type).putExtra("position_key", position);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewPager);
        // The adapter reports zero pages until the asynchronous load has been posted back and
        // applied.
        idleUntil(() -> pager.getAdapter().getCount() > 0);
        return detail;
    }

    static View cell(RecyclerView recycler, int position) {
        // Views have no size until they are measured, so the recycler is given an exact 1080 by
        // 1920 screen. Only positions that fit on that screen get a holder; any other position
        // returns null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
