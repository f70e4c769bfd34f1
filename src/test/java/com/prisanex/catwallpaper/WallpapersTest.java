/*
 * Robolectric tests that drive the app's screens through their views and check the intents and
 * results they produce. They cover the home list against the wallpapers string array, the
 * favorites list in its empty and filled states and its reload when the pager returns, and the
 * pager's start position and favorite button tracking page changes. A favorite toggle is also
 * checked against what DatabaseHelper reads back. Marks made in one activity are seen by
 * activities set up later in the same test, so the steps within a test depend on their order.
 */
package com.prisanex.catwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisanex.catwallpaper.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {
    /**
     * This runs before each test, so image loads have a server to reach; only the first call
     * actually starts it.
     */
    @Before
    public void startStorage() throws Exception {
        TestSupport.startStorage();
    }

    @Test
    public void homeListsEveryWallpaperAndOpensTheOtherScreens() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RecyclerView recycler = home.findViewById(R.id.recycler);
        String[] names = home.getResources().getStringArray(R.array.wallpapers);
        // The home list has one item per entry of the string array; for example, ten names give
        // ten items.
        assertEquals(names.length, recycler.getAdapter().getItemCount());
        System.out.println("Home screen lists " + names.length + " wallpapers: " + String.join(", ", names));

        // Clicking the cell at index 3 must open the pager in all mode at that same index 3.
        TestSupport.cell(recycler, 3).performClick();
        // getNextStartedActivity pops started intents in order, so each click is checked before
        // the next one is made.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("type_all", detail.getStringExtra("type_key"));
        assertEquals(3, detail.getIntExtra("position_key", -1));

        home.findViewById(R.id.btnFavorite).performClick();
        assertEquals(FavoriteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnDonate).performClick();
        assertEquals(DonateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favoritesListMarkedWallpapersAndReloadWhenThePagerReturns() throws Exception {
        FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
        // With nothing marked yet, the empty message shows.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.tvNoItemFound).getVisibility());

        // This marks wallpaper 4 from a pager in all mode, so a FavoriteActivity set up afterwards
        // lists exactly one item.
        TestSupport.openPager("type_all", 4).findViewById(R.id.fabFavorite).performClick();
        favorites = Robolectric.setupActivity(FavoriteActivity.class);
        RecyclerView recycler = favorites.findViewById(R.id.recycler);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals(View.GONE, favorites.findViewById(R.id.tvNoItemFound).getVisibility());

        TestSupport.cell(recycler, 0).performClick();
        // The favorites list starts the pager for a result, with request code 1001. The position
        // it passes is the index in the favorites list (0), not the wallpaper's index in the full
        // list (4).
        ShadowActivity.IntentForResult opened = shadowOf(favorites).getNextStartedActivityForResult();
        assertEquals(1001, opened.requestCode);
        assertEquals("type_favorite", opened.intent.getStringExtra("type_key"));
        assertEquals(0, opened.intent.getIntExtra("position_key", -1));

        // The pager in favorites mode unmarks it, and back returns RESULT_OK.
        DetailActivity pager = TestSupport.openPager("type_favorite", 0);
        pager.findViewById(R.id.fabFavorite).performClick();
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
        // The pager was not started by this favorites screen, so its result is handed over by hand
        // with the captured intent. The reload that follows leaves zero items and shows the empty
        // message again.
        shadowOf(favorites).receiveResult(opened.intent, shadowOf(pager).getResultCode(), null);
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.tvNoItemFound).getVisibility());
    }

    @Test
    public void pagerOpensAtThePositionAndFollowsPageChanges() throws Exception {
        DetailActivity detail = TestSupport.openPager("type_all", 2);
        // The mark is set only on the pager's in-memory list. The button state after paging
        // therefore comes from that list.
        detail.getWallpapers().get(3).setFavorite(true);
        ViewPager pager = detail.findViewById(R.id.viewPager);
        View fab = detail.findViewById(R.id.fabFavorite);
        assertEquals(2, pager.getCurrentItem());
        // Page 2 is unmarked, so the button starts unselected. Moving to page 3 must make the
        // page-change handling select it.
        assertFalse(fab.isSelected());
        pager.setCurrentItem(3);
        assertTrue(fab.isSelected());

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // With no toggle made, back gives RESULT_CANCELED. In the favorites test, by contrast, a
        // toggle followed by back gives RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void favoriteToggleMarksTheButtonAndTheWallpaperAndStoresIt() throws Exception {
        DetailActivity detail = TestSupport.openPager("type_all", 1);
        View fab = detail.findViewById(R.id.fabFavorite);
        fab.performClick();
        assertTrue(fab.isSelected());
        assertTrue(detail.getWallpapers().get(1).isFavorite());
        // A new DatabaseHelper reads the stored rows back, and index 1 is expected to be the same
        // wallpaper as the pager's index 1.
        assertTrue(new DatabaseHelper(detail).getAllWallpapers().get(1).isFavorite());
    }
}
