/*
 * Drives the search screen the way a user does. The search helper opens search from the tab
 * toolbar's menu, types the keyword and sends the keyboard's search action, then returns the
 * search screen for the checks. The tests cover a keyword that matches, a blank keyword, a keyword
 * that matches nothing, and searches made with no network or after the server has stopped. The
 * expected names and request counts depend on the data the test host serves.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentSearch;
import com.app.radioshemroon.fragments.FragmentTabLayout;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    /** Opens search from the menu item and searches for the keyword; returns the search screen. */
    static View search(MainActivity main, String keyword) {
        Toolbar toolbar = Host.fragment(main, FragmentTabLayout.class).getView().findViewById(R.id.toolbar);
        // Runs the search menu item as if it were tapped, which puts the search fragment in place
        // so the next lookup can find it.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        View view = Host.fragment(main, FragmentSearch.class).getView();
        EditText input = view.findViewById(R.id.et_search);
        input.setText(keyword);
        // Imitates pressing the keyboard's search key, which is what submits the keyword just set.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return view;
    }

    @Test
    public void keywordShowsTheMatchingRadios() {
        RecyclerView list = Host.list(search(Host.launch(), "JAZZ"), R.id.recyclerView);
        // The all-caps keyword still matches both names, so matching must ignore case; the two
        // names must also come back in exactly this order.
        assertEquals(Arrays.asList("Smooth Jazz", "Jazz FM"), Host.texts(list, R.id.txt_radio_name));
    }

    @Test
    public void failedSearchShowsTheFailureLayoutUntilASearchWorks() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back later in the test; with null set, the
        // app sees no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View view = search(Host.launch(), "JAZZ");
        View failed = view.findViewById(R.id.lyt_no_network);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // Puts the saved network back and submits again from the same screen, so the failure
        // layout must hide once a search succeeds.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((EditText) view.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.list(view, R.id.recyclerView);
        assertEquals(View.GONE, failed.getVisibility());

        // The network is still reported as present here, so this failure comes from the request
        // itself; the progress bar must be hidden again afterwards.
        Host.stopServer();
        ((EditText) view.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor(() -> Host.shownView(view, R.id.lyt_no_network));
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void emptyKeywordOnlyAsksForOne() {
        // Two spaces must count as an empty keyword: the user gets the toast and no get_search
        // request is made.
        search(Host.launch(), "  ");
        Host.idle();
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Host.requests("get_search"));
    }

    @Test
    public void keywordMatchingNothingShowsEmpty() {
        View view = search(Host.launch(), "opera");
        // Waits for the request first, so the empty-layout check reflects the server's answer and
        // not the screen's state before the search.
        Host.waitFor(() -> Host.requests("get_search") == 1);
        View empty = Host.waitFor(() -> Host.shownView(view, R.id.lyt_empty));
        assertEquals(View.GONE, view.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
