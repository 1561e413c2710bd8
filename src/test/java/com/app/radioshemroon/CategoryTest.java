/*
 * Tests the category grid and its detail screen against the server data. The grid shows names and
 * station counts in data order. Tapping Jazz opens a detail fragment that lists its radios and
 * uses the category name as its toolbar title. A second visit reuses the saved category and sends
 * no new detail request.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentCategory;
import com.app.radioshemroon.fragments.FragmentCategoryDetail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CategoryTest extends AppTest {

    /**
     * Row 1 is Jazz in the data order Pop, Jazz, News. The tap goes to the ripple's first child,
     * and Host.list then waits until the detail list has rows.
     */
    static RecyclerView openJazz(MainActivity main) {
        RecyclerView grid = Host.list(Host.fragment(main, FragmentCategory.class).getView(), R.id.recyclerView);
        ((ViewGroup) grid.getChildAt(1).findViewById(R.id.ripple)).getChildAt(0).performClick();
        return Host.list(Host.fragment(main, FragmentCategoryDetail.class).getView(), R.id.recyclerView);
    }

    @Test
    public void gridShowsCountsAndATapShowsThatCategorysRadios() {
        MainActivity main = Host.launch();
        RecyclerView grid = Host.list(Host.fragment(main, FragmentCategory.class).getView(), R.id.recyclerView);
        assertEquals(Arrays.asList("Pop", "Jazz", "News"), Host.texts(grid, R.id.txt_category_name));
        // Counts are shown as the number plus "stations", so a count of 1 reads "1 stations".
        assertEquals(Arrays.asList("1 stations", "2 stations", "3 stations"), Host.texts(grid, R.id.txt_radio_count));

        List<String> jazz = Host.texts(openJazz(main), R.id.txt_radio_name);
        assertEquals(Arrays.asList("Smooth Jazz", "Jazz FM"), jazz);
        assertEquals("Jazz", Host.fragment(main, FragmentCategoryDetail.class).getView()
                .<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getTitle().toString());
    }

    @Test
    public void secondVisitIsServedFromTheSavedCategoryWhileTheDataIsUnchanged() {
        openJazz(Host.launch());
        // The first opening sends exactly one detail request.
        assertEquals(1, Host.requests("get_category_detail"));
        // Host.launch builds a new activity in the same application with the same preferences. The
        // count staying at 1 shows the second visit's rows came without a new detail request.
        assertEquals(Arrays.asList("Smooth Jazz", "Jazz FM"), Host.texts(openJazz(Host.launch()), R.id.txt_radio_name));
        assertEquals(1, Host.requests("get_category_detail"));
    }
}
