/*
 * Drives the overflow popup of radio rows in the recent and favourites lists. Adding a favourite
 * flips the menu title, and the radio then appears on the favourites tab. Share starts a send
 * intent with the radio name and the app's store details suffix. Removing the last favourite shows
 * the empty-favourites layout. Popup helpers depend on ShadowPopupMenu keeping the most recent
 * popup, so popup must run before click for the same row.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentFavorite;
import com.app.radioshemroon.fragments.FragmentRadio;
import com.app.radioshemroon.fragments.FragmentTabLayout;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class FavouriteTest extends AppTest {

    /** Opens the row's popup and returns its favourite item. */
    static MenuItem popup(RecyclerView list, int row, int item) {
        // Clicking the overflow icon builds a fresh popup for this row. findItem returns whichever
        // item id is passed, such as the share item.
        list.getChildAt(row).findViewById(R.id.img_overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item);
    }

    static void click(MenuItem item) {
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener the app registered on the latest popup directly, which is what
        // tapping that item would run.
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    static RecyclerView recent(MainActivity main) {
        // The recent list is FragmentRadio's RecyclerView, found once it has rows.
        return Host.list(Host.fragment(main, FragmentRadio.class).getView(), R.id.recyclerView);
    }

    @Test
    public void addInRecentShowsInFavouritesAndRemoveEmptiesIt() {
        MainActivity main = Host.launch();
        MenuItem favourite = popup(recent(main), 1, R.id.menu_context_favorite);
        assertEquals("Add to favourites", favourite.getTitle().toString());
        click(favourite);
        // The popup is rebuilt on each opening, so the new title shows the app reread the saved
        // favourite state for row 1.
        assertEquals("Remove from favourites", popup(recent(main), 1, R.id.menu_context_favorite).getTitle().toString());

        // Pager index 2 is the favourites tab, as the FragmentFavorite lookup that follows relies
        // on.
        Host.fragment(main, FragmentTabLayout.class).viewPager.setCurrentItem(2);
        RecyclerView favourites = Host.list(Host.fragment(main, FragmentFavorite.class).getView(), R.id.recyclerView);
        // Only the radio added from recent row 1, World News, is listed.
        assertEquals(Collections.singletonList("World News"), Host.texts(favourites, R.id.txt_radio_name));
        click(popup(favourites, 0, R.id.menu_context_share));
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.app.radioshemroon"));

        click(popup(favourites, 0, R.id.menu_context_favorite));
        // Removal may update the list later, so this polls until the empty layout and all its
        // ancestors are visible.
        View empty = Host.waitFor(() -> Host.shownView(Host.fragment(main, FragmentFavorite.class).getView(), R.id.lyt_no_favorite));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void shareSendsTheRadiosName() {
        MainActivity main = Host.launch();
        click(popup(recent(main), 0, R.id.menu_context_share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Row 0 is City Talk. The text starts with the name and a blank line, and ends with the
        // store details suffix.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("City Talk\n\n"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.app.radioshemroon"));
    }
}
