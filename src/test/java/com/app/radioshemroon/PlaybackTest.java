package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentFavorite;
import com.app.radioshemroon.fragments.FragmentTabLayout;
import com.app.radioshemroon.services.RadioPlayerService;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.SharedPref;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays radios through the real player service under Robolectric. A row tap makes the app send a
 * start-service intent, and runService delivers it to one service controller as Android would. The
 * shadow media player records each address it is given. The tests cover several things: playlist
 * rows resolve to the stream inside; pause and resume work from the bar button and from a
 * media-button broadcast; the sleep timer can be scheduled, fired and cancelled. They also check
 * that search, category and favourite taps play the tapped radio and set Constant.position to its
 * row.
 */
public class PlaybackTest extends AppTest {

    /**
     * Created on the first command and reused afterwards, so every later command reaches the same
     * service instance, as repeated starts do on a device.
     */
    private ServiceController<RadioPlayerService> service;

    /** Runs the command that the app sent last to the player service, as Android would. */
    private void runService(String action) {
        // Takes the next queued start intent and fails at once if its action is not the expected
        // command.
        Intent intent = shadowOf(Host.app()).getNextStartedService();
        assertEquals(action, intent.getAction());
        if (service == null) {
            service = Robolectric.buildService(RadioPlayerService.class, intent).create();
        }
        // Calls onStartCommand with flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Taps the row, runs the PLAY command and returns the address the player got. */
    private DataSource play(RecyclerView list, int row) {
        // The size before the tap lets the wait tell a new prepare from earlier ones. Preparing
        // finishes asynchronously, so the wait also requires isPlaying.
        int before = Host.played.size();
        ((ViewGroup) list.getChildAt(row).findViewById(R.id.ripple)).getChildAt(0).performClick();
        runService(RadioPlayerService.ACTION_PLAY);
        Host.waitFor(() -> Host.played.size() > before && Host.player.isPlaying());
        return Host.played.get(Host.played.size() - 1);
    }

    @Test
    public void recentTapPlaysTheStreamOrTheAddressInsideThePlaylist() {
        MainActivity main = Host.launch();
        RecyclerView recent = FavouriteTest.recent(main);
        // Row 2, Smooth Jazz, plays its stream address directly. Rows 0 and 1 hold playlist
        // addresses, so the player gets the stream listed inside each one, as RulesTest's parser
        // checks show.
        assertEquals(DataSource.toDataSource("https://stream.example/r4.mp3"), play(recent, 2));
        assertEquals("Smooth Jazz", ((TextView) main.findViewById(R.id.txt_now_playing)).getText().toString());
        assertEquals(DataSource.toDataSource("https://stream.example/r6.aac"), play(recent, 0));
        assertEquals(DataSource.toDataSource("https://stream.example/r5.aac"), play(recent, 1));
        assertEquals("World News", ((TextView) main.findViewById(R.id.txt_now_playing)).getText().toString());
    }

    @Test
    public void barButtonAndMediaButtonPauseAndResume() {
        MainActivity main = Host.launch();
        play(FavouriteTest.recent(main), 2);

        main.findViewById(R.id.btn_play_pause).performClick();
        // The bar button only sends the toggle intent, and runService delivers it.
        runService(RadioPlayerService.ACTION_TOGGLE_PLAYPAUSE);
        assertFalse(Host.player.isPlaying());

        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // An ordered broadcast reaches the app's media-button receiver, which forwards another
        // toggle command. idle lets that delivery happen before the command is read.
        Host.app().sendOrderedBroadcast(mediaButton, null);
        Host.idle();
        runService(RadioPlayerService.ACTION_TOGGLE_PLAYPAUSE);
        assertTrue(Host.player.isPlaying());
    }

    @Test
    public void sleepTimerStopsPlaybackAndCanBeCancelled() {
        MainActivity main = Host.launch();
        play(FavouriteTest.recent(main), 2);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        SharedPref sharedPref = new SharedPref(main);

        drawer.getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(sharedPref.getIsSleepTimeOn());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The saved end time must equal the alarm's trigger time, so the preference and the alarm
        // stay in step.
        assertEquals(sharedPref.getSleepTime(), alarm.getTriggerAtMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 60000) < 5000);

        // Firing the alarm clears the saved flag and sends a stop command, after which the service
        // stops itself.
        alarms.fireAlarm(alarm);
        Host.idle();
        assertFalse(sharedPref.getIsSleepTimeOn());
        runService(RadioPlayerService.ACTION_STOP);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        drawer.getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        drawer.getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        AlertDialog running = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) running.findViewById(android.R.id.message)).getText().toString().startsWith("Playback stops at"));
        running.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(sharedPref.getIsSleepTimeOn());
        // Cancelling clears both the saved flag and the scheduled alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void searchCategoryAndFavouriteTapsPlayTheTappedRadio() {
        MainActivity main = Host.launch();
        RecyclerView found = Host.list(SearchTest.search(main, "jazz"), R.id.recyclerView);
        assertEquals(DataSource.toDataSource("https://stream.example/r3.mp3"), play(found, 1));
        // Position is the tapped row's index in the list that was tapped: row 1 of the search
        // results here.
        assertEquals(1, Constant.position);
        // Back closes search, and later the category detail, returning to the home tabs.
        main.onBackPressed();
        Host.idle();

        assertEquals(DataSource.toDataSource("https://stream.example/r4.mp3"), play(CategoryTest.openJazz(main), 0));
        assertEquals(0, Constant.position);
        main.onBackPressed();
        Host.idle();

        RecyclerView recent = FavouriteTest.recent(main);
        // Favourites are listed newest first, so after adding recent rows 0 and 5, favourites row
        // 1 is City Talk, whose playlist resolves to the r6 stream.
        FavouriteTest.click(FavouriteTest.popup(recent, 0, R.id.menu_context_favorite));
        FavouriteTest.click(FavouriteTest.popup(recent, 5, R.id.menu_context_favorite));
        Host.fragment(main, FragmentTabLayout.class).viewPager.setCurrentItem(2);
        RecyclerView favourites = Host.list(Host.fragment(main, FragmentFavorite.class).getView(), R.id.recyclerView);
        assertEquals(DataSource.toDataSource("https://stream.example/r6.aac"), play(favourites, 1));
        assertEquals(1, Constant.position);
    }
}
