/*
 * Opens the more-apps activity directly and checks two things: it lists the server's apps with
 * their titles and descriptions in data order, and tapping a row starts a view intent for that
 * app's address.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.activities.RadioItemsMoreAppsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreAppsTest extends AppTest {

    @Test
    public void listsTheServersAppsAndATapOpensOne() {
        RadioItemsMoreAppsActivity activity = Robolectric.buildActivity(RadioItemsMoreAppsActivity.class).setup().get();
        // The activity has no fragment, so the list is searched from its window's decor view.
        RecyclerView list = Host.list(Host.root(activity), R.id.recyclerView);
        assertEquals(Arrays.asList("Podcast Player", "Music Quiz", "Alarm Clock"), Host.texts(list, R.id.txt_title));
        assertEquals(Arrays.asList("Listen to podcasts.", "Guess the song.", "Wake up to the radio."),
                Host.texts(list, R.id.txt_description));

        // Row 2 is the third app. The row view itself takes the click, and the started intent
        // carries that app's address.
        list.getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://apps.example/c", intent.getDataString());
    }
}
