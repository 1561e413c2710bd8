package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.app.radioshemroon.adapters.AdapterCategory;
import com.app.radioshemroon.models.ItemCategory;
import com.app.radioshemroon.models.ItemRadio;
import com.app.radioshemroon.services.parser.M3UParser;
import com.app.radioshemroon.services.parser.PLSParser;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.DatabaseHandler;
import com.app.radioshemroon.utils.Tools;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Tests app rules directly, without screens. It covers the category filter, favourites in the
 * database, M3U and PLS playlist parsing against the server, time conversion helpers, and the
 * wrap-around of Constant.position. The last two read the static Constant list, which startServer
 * empties before each test.
 */
public class RulesTest extends AppTest {

    @Test
    public void categoryFilterMatchesNamesIgnoringCaseAndEmptyShowsAll() {
        ArrayList<ItemCategory> categories = new ArrayList<>(Arrays.asList(
                new ItemCategory("1", "Pop", "p.png", "1"), new ItemCategory("2", "Jazz", "j.png", "2")));
        AdapterCategory adapter = new AdapterCategory(Host.app(), categories);
        // Filtering runs through the adapter's Filter and publishes its result later, so each
        // check polls. "jAZ" matches Jazz regardless of case, an empty text restores both
        // categories, and "rock" matches none.
        adapter.getFilter().filter("jAZ");
        Host.waitFor(() -> adapter.getItemCount() == 1);
        adapter.getFilter().filter("");
        Host.waitFor(() -> adapter.getItemCount() == 2);
        adapter.getFilter().filter("rock");
        Host.waitFor(() -> adapter.getItemCount() == 0);
    }

    @Test
    public void favouritesAreAddedCheckedListedNewestFirstAndRemoved() {
        DatabaseHandler db = new DatabaseHandler(Host.app());
        db.AddtoFavorite(new ItemRadio("3", "Jazz FM", "r3.png", "https://stream.example/r3.mp3", "Jazz"));
        db.AddtoFavorite(new ItemRadio("1", "Pop Hits", "r1.png", "https://stream.example/r1.mp3", "Pop"));
        // The handle is taken before checkFav so the test can see checkFav closes that shared
        // database.
        SQLiteDatabase open = db.getWritableDatabase();
        assertTrue(db.checkFav("3"));
        assertFalse(open.isOpen());
        // Pop Hits was added last and is listed first, so favourites come newest first.
        assertEquals("Pop Hits", db.getAllData().get(0).getRadio_name());
        assertEquals("https://stream.example/r3.mp3", db.getFavRow("3").get(0).getRadio_url());
        // Removal needs only the radio id.
        db.RemoveFav(new ItemRadio("3"));
        assertFalse(db.checkFav("3"));
        assertEquals(1, db.getAllData().size());
    }

    @Test
    public void playlistParsersListTheStreamThenThePlaylistAndFallBackToTheAddress() {
        String m3u = Host.url + "/playlist/5.m3u";
        // For a readable playlist the result is the stream found inside, followed by the playlist
        // address itself. An address that cannot be read yields only itself.
        assertEquals(Arrays.asList("https://stream.example/r5.aac", m3u), new M3UParser().getRawUrl(m3u));
        String pls = Host.url + "/playlist/6.pls";
        assertEquals(Arrays.asList("https://stream.example/r6.aac", pls), new PLSParser().getRawUrl(pls));
        String missing = "not a url";
        assertEquals(Collections.singletonList(missing), new M3UParser().getRawUrl(missing));
        assertEquals(Collections.singletonList(missing), new PLSParser().getRawUrl(missing));
    }

    @Test
    public void timeHelpers() {
        // "1:02:05" gives 3,600,000 + 120,000 + 5,000 = 3,725,000 ms. "02.05" shows a dot also
        // works as a separator: 2 minutes 5 seconds = 125,000 ms.
        assertEquals(3725000, Tools.calculateTime("1:02:05"));
        assertEquals(125000, Tools.calculateTime("02.05"));
        // Both times are cut to whole seconds first: 90 of 181 s is 49.7 %, truncated to 49.
        assertEquals(49, Tools.getProgressPercentage(90500, 181000));
        // 181,500 ms becomes 181 s, and 50 % of that is 90.5 s, kept as 90 s = 90,000 ms.
        assertEquals(90000, Tools.getSeekFromPercentage(50, 181500));
        // Here "1:30" is read as hours and minutes: 90 minutes = 5,400,000 ms.
        assertEquals(5400000, new Tools(Host.app()).convertToMilliSeconds("1:30"));

        // Gson builds items with only a duration set. Each formatting call below is made with
        // Constant.position on an item whose duration has the expected shape, with or without
        // hours.
        Constant.item_radio.add(new Gson().fromJson("{\"duration\": \"1:02:05\"}", ItemRadio.class));
        Constant.item_radio.add(new Gson().fromJson("{\"duration\": \"02:05\"}", ItemRadio.class));
        Constant.position = 0;
        assertEquals("1:02:05", Tools.milliSecondsToTimer(3725000));
        Constant.position = 1;
        assertEquals("02:05", Tools.milliSecondsToTimer(125000));
    }

    @Test
    public void positionWrapsAroundBothWays() {
        // With three items, going forward from index 2 wraps to 0, going back from 0 wraps to 2,
        // and going back again gives 1.
        Constant.item_radio.addAll(Arrays.asList(new ItemRadio("1"), new ItemRadio("2"), new ItemRadio("3")));
        Tools tools = new Tools(Host.app());
        Constant.position = 2;
        tools.getPosition(true);
        assertEquals(0, Constant.position);
        tools.getPosition(false);
        assertEquals(2, Constant.position);
        tools.getPosition(false);
        assertEquals(1, Constant.position);
    }
}
