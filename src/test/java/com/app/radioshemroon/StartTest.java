/*
 * Checks the first screen after launch: the toolbar title, the three tabs in order, and the radio
 * names in the Recent list.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentRadio;
import com.app.radioshemroon.fragments.FragmentTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startOpensTheTabsAndTheRecentRadiosNewestFirst() {
        MainActivity main = Host.launch();

        FragmentTabLayout tabs = Host.fragment(main, FragmentTabLayout.class);
        Toolbar toolbar = tabs.getView().findViewById(R.id.toolbar);
        assertEquals("Radio Shemroon", toolbar.getTitle().toString());
        TabLayout tabLayout = tabs.tabLayout;
        assertEquals(3, tabLayout.getTabCount());
        assertEquals("Recent", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Categories", tabLayout.getTabAt(1).getText().toString());
        assertEquals("Favourites", tabLayout.getTabAt(2).getText().toString());

        RecyclerView list = Host.list(Host.fragment(main, FragmentRadio.class).getView(), R.id.recyclerView);
        // This order is not alphabetical, so the list must keep the order the server sends, newest
        // first.
        assertEquals(Arrays.asList("City Talk", "World News", "Smooth Jazz", "Jazz FM", "Top Stories", "Pop Hits"),
                Host.texts(list, R.id.txt_radio_name));
    }
}
