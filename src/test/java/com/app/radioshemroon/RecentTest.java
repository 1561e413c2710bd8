/*
 * Checks how the recent list loads. When offline it shows the no-network layout and sends no
 * request, and retry loads the list once the network is back. Pull to refresh sends a second
 * request. A relaunch reuses the saved list without a new request until the server data changes.
 * When the server cannot be reached, the saved list is still shown.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentRadio;

import java.lang.reflect.Field;

import org.junit.Test;

public class RecentTest extends AppTest {

    private static String firstRadio(MainActivity main) {
        return Host.texts(Host.list(Host.fragment(main, FragmentRadio.class).getView(), R.id.recyclerView), R.id.txt_radio_name).get(0);
    }

    @Test
    public void offlineShowsNoNetworkAndRetryLoads() {
        // The real network info is kept so it can be restored. A null active network makes the app
        // act as offline.
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Host.launch();
        View view = Host.fragment(main, FragmentRadio.class).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lyt_no_network).getVisibility());
        // Nothing is requested while offline.
        assertEquals(0, Host.requests("get_recent_radio"));

        shadowOf(cm).setActiveNetworkInfo(online);
        view.findViewById(R.id.btn_failed_retry).performClick();
        assertEquals("City Talk", firstRadio(main));
        assertEquals(View.GONE, view.findViewById(R.id.lyt_no_network).getVisibility());
    }

    @Test
    public void pullToRefreshLoadsAgain() throws Exception {
        MainActivity main = Host.launch();
        assertEquals("City Talk", firstRadio(main));
        SwipeRefreshLayout swipe = Host.fragment(main, FragmentRadio.class).getView().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no getter for its listener, so reflection reads the private
        // field. The test depends on that field's name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A second request shows the refresh fetched the list again instead of reusing it.
        Host.waitFor(() -> Host.requests("get_recent_radio") == 2);
        assertEquals("City Talk", firstRadio(main));
    }

    @Test
    public void unchangedDataIsServedFromTheSavedListUntilItChanges() throws Exception {
        Host.launch();
        // Waiting for the first request to finish makes sure the list was saved before the next
        // launch.
        Host.waitFor(() -> Host.requests("get_recent_radio") == 1);
        assertEquals("City Talk", firstRadio(Host.launch()));
        // The relaunch shows the list without another request while the data is unchanged.
        assertEquals(1, Host.requests("get_recent_radio"));

        // Inserts a new radio at the start of the radios array. After this change the next launch
        // shows it first and makes a second request.
        Host.editData("\"radios\": [", "\"radios\": [{\"radio_id\": \"9\", \"radio_name\": \"New Wave\", \"radio_image\": \"r9.png\", "
                + "\"radio_url\": \"https://stream.example/r9.mp3\", \"cid\": \"1\", \"date\": \"2026-12-09 10:00:00\"},");
        assertEquals("New Wave", firstRadio(Host.launch()));
        assertEquals(2, Host.requests("get_recent_radio"));
    }

    @Test
    public void settingsThatCannotBeLoadedKeepTheSavedList() {
        Host.launch();
        Host.waitFor(() -> Host.requests("get_recent_radio") == 1);
        // With the server stopped every request fails, yet the launch still shows the saved first
        // radio.
        Host.stopServer();
        assertEquals("City Talk", firstRadio(Host.launch()));
    }
}
