/*
 * Walks the navigation drawer: social and settings each appear as fragments, more-apps starts its
 * own activity, and home leaves a single fragment in the activity's manager. Search is then shown
 * over home with home hidden, not removed, and back shows home again.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.activities.RadioItemsMoreAppsActivity;
import com.app.radioshemroon.fragments.FragmentSearch;
import com.app.radioshemroon.fragments.FragmentSettings;
import com.app.radioshemroon.fragments.FragmentSocial;
import com.app.radioshemroon.fragments.FragmentTabLayout;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class NavigationTest extends AppTest {

    @Test
    public void drawerOpensEachScreenAndSearchOpensOverTheCurrentOne() {
        MainActivity main = Host.launch();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        // performIdentifierAction runs the item as a drawer tap would. Host.fragment then times
        // out unless that fragment gets added with a view.
        drawer.performIdentifierAction(R.id.nav_social, 0);
        Host.fragment(main, FragmentSocial.class);
        drawer.performIdentifierAction(R.id.nav_settings, 0);
        Host.fragment(main, FragmentSettings.class);
        drawer.performIdentifierAction(R.id.nav_more_apps, 0);
        assertEquals(RadioItemsMoreAppsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_home, 0);
        FragmentTabLayout home = Host.fragment(main, FragmentTabLayout.class);
        Host.idle();
        // The home fragment is the only one left, so each drawer screen replaces the previous one
        // and is not stacked on it.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());

        // Search is added on top, hiding the current fragment, and back pops it and shows home
        // again.
        main.searchAction();
        FragmentSearch search = Host.fragment(main, FragmentSearch.class);
        assertFalse(search.isHidden());
        assertEquals(true, home.isHidden());
        main.onBackPressed();
        Host.idle();
        assertFalse(home.isHidden());
    }
}
