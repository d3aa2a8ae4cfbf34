/*
 * Drives the home grid of favourites through the activity that ContentJobTest's startMain builds,
 * and reads the tiles back as the grid's child views. grid() looks the view up again on every
 * call, so the helpers still work after a second startMain rebuilds the activity. tile() turns an
 * adapter position into a child index, and titles() walks every adapter position through tile().
 * The two tests check the default tiles, then a starred screen added, edited, saved and read back
 * after a restart.
 */
package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarel.paytren.Settings.SettingsFragment;
import com.prilarel.paytren.Transaksi.BillFragment;
import com.prilarel.paytren.UI.DynamicGridView;
import com.prilarel.paytren.adapter.FavoriteAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The home grid of favourites (FavoriteFragment): the defaults, a starred screen, edit mode, the news flipper. */
public class FavoritesJobTest extends ContentJobTest {

    private DynamicGridView grid() {
        return (DynamicGridView) activity.findViewById(R.id.gv_favorite);
    }

    /** The tile the grid shows at the position. */
    private View tile(int position) {
        // getChildAt only reaches views that are laid out, so a position off screen gives null;
        // titles() therefore needs every tile on screen at once.
        return grid().getChildAt(position - grid().getFirstVisiblePosition());
    }

    /** The titles of the tiles on the home grid, in order. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            titles.add(((TextView) tile(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    // The news flipper's LOADNEWS reply is read under a hidden (blank) key (FavoriteFragment.java:265), so no news shows.
    @Test
    public void homeShowsTheDefaultsAndATileOpensItsScreen() throws Exception {
        startMain();
        assertEquals(FavoriteFragment.class, shown().getClass());
        // Eleven tiles are the logged-out defaults; position 2 holds Tagihan, which the click
        // below relies on.
        assertEquals(11, grid().getAdapter().getCount());
        assertEquals("Tagihan", titles().get(2));
        // getCreatedFromResId names the resource the drawable was built from, so the check pins
        // the off-state icon without comparing drawables.
        assertEquals(R.drawable.ic_tagihan_off, shadowOf(((ImageView) tile(2).findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        waitForReply("LOADNEWS");
        assertEquals(View.GONE, activity.findViewById(R.id.rl_berita).getVisibility());

        // The tile view, its position and its id are all 2, the same values a real tap on that
        // tile would pass.
        grid().performItemClick(tile(2), 2, 2);
        idle();
        assertEquals(BillFragment.class, shown().getClass());
    }

    /**
     * The starred screen must survive both the edit and a fresh start of the app.
     */
    @Test
    public void aStarredScreenShowsWithItsTitleAndIconAndARemovedFavouriteStaysRemoved() {
        startMain();
        tap(R.id.btn_setting);
        tap(R.id.ib_favorite);
        // The selected state of the star button shows that Settings was added as a favourite.
        assertTrue(activity.findViewById(R.id.ib_favorite).isSelected());

        tap(R.id.btn_fav);
        // The eleven defaults plus Pengaturan, which is appended last at position 11.
        assertEquals(12, titles().size());
        assertEquals("Pengaturan", titles().get(11));
        assertEquals(R.drawable.ic_pengaturan_off, shadowOf(((ImageView) tile(11).findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());

        // Long press: edit mode, each tile gets its remove button; Tagihan goes. The grid stand-in drags nothing, so
        // the move is the adapter's moveItem, which the real grid calls while a tile is dragged.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), tile(0), 0, 0);
        idle();
        View tagihan = tile(2);
        assertEquals(View.VISIBLE, tagihan.findViewById(R.id.btn_remove).getVisibility());
        tagihan.findViewById(R.id.btn_remove).performClick();
        ((FavoriteAdapter) grid().getAdapter()).moveItem(0, 1);
        // Pressing the snackbar's action ends edit mode and stores the edited order.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick(); // Selesai
        idle();

        List<String> saved = titles();
        assertFalse(saved.contains("Tagihan"));
        assertEquals("Pulsa", saved.get(0));
        assertEquals("Deposit", saved.get(1));

        // The activity is rebuilt, so the titles can only match if the order was saved.
        startMain();
        assertEquals(saved, titles());
        // With Tagihan removed, twelve tiles become eleven, so Pengaturan now sits last at
        // position 10.
        grid().performItemClick(tile(10), 10, 10);
        idle();
        assertEquals(SettingsFragment.class, shown().getClass());
    }
}
