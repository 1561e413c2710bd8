/*
 * Every field and helper here is static and shared by all tests, so startServer must run before a
 * test touches them, which AppTest ensures. launch walks the splash activity to the MainActivity
 * it starts. The lookup helpers (list, fragment, waitFor) poll the paused main looper until the
 * wanted view or fragment exists, because loading happens in posted or background work. Tests then
 * read rows with texts and count server hits with requests.
 */
package com.app.radioshemroon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.activities.MyApplication;
import com.app.radioshemroon.utils.Constant;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The host's part: starts the stub server on a copy of its data, points the app at it through the
 * AdminPanel setting and starts the app as Android would.
 */
public class Host {

    /**
     * Replaced on every startServer.
     */
    public static StubServer server;
    /**
     * editData rewrites this file in place, and the tests expect later responses to reflect the
     * change.
     */
    public static Path data;
    /**
     * Base address returned by start. RulesTest also builds playlist addresses from it.
     */
    public static String url;
    // Every address the media player was given, in order, and the last player made.
    public static final List<DataSource> played = new ArrayList<>();
    /**
     * Set by the create listener, so it always holds the most recently created player.
     */
    public static MediaPlayer player;

    public static void startServer() throws Exception {
        data = Files.createTempFile("data", ".json");
        // The data is copied so edits never touch the checked-in file. REPLACE_EXISTING is needed
        // because createTempFile already made an empty file, and Files.copy would otherwise throw.
        Files.copy(Paths.get("stubs/server/data.json"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new StubServer(data);
        url = server.start();
        Application app = ApplicationProvider.getApplicationContext();
        // commit writes synchronously, so the address is stored before onCreate below reads it.
        app.getSharedPreferences("admin_panel_setting", Context.MODE_PRIVATE).edit().putString("admin_panel", url).commit();
        // The application reads the setting when it starts.
        app.onCreate();
        // Sets up Picasso's content provider by hand before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // These static lists outlive a single test, so they are emptied here to start each test
        // from nothing.
        Constant.item_radio.clear();
        played.clear();
        // Every data source the player prepares is recorded and reported as media of 3,600,000 ms
        // (one hour) with 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3600000, 0);
        });
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    public static void stopServer() {
        // Guards against startServer failing before the assignment. RecentTest also stops the
        // server mid-test, and this still runs after it.
        if (server != null) {
            server.stop();
        }
    }

    /** How many requests for this action the stub server has had. */
    public static long requests(String action) {
        // Counts the logged requests that contain the text anywhere, so an action name that is
        // part of another name counts both.
        return server.requests.stream().filter(r -> r.contains(action)).count();
    }

    /** Replaces text in the server's data, e.g. to turn ads on or add a radio. */
    public static void editData(String from, String to) throws Exception {
        String json = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // Replaces every occurrence. A from-text that is not found leaves the file unchanged
        // without any error.
        Files.write(data, json.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Launches ActivitySplash and returns the MainActivity it opens. */
    public static MainActivity launch() {
        return launch(null);
    }

    /** Follows the restart through ActivitySplash that the activity asked for. */
    public static MainActivity restart(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the activity's next started intent targets the splash activity.
        if (!ActivitySplash.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no restart: " + intent);
        }
        return launch(intent);
    }

    private static MainActivity launch(Intent intent) {
        // setup runs create, start and resume. The splash starts MainActivity only after its own
        // work, so the next line polls for that intent.
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // MainActivity is built from the intent the splash started, so its extras carry over. idle
        // then runs work it posted while starting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs what is due on the main looper, letting 10 ms of its clock pass. */
    public static void idle() {
        // The looper is paused under Robolectric, so posted tasks run only when its clock is
        // moved. Tasks due later than 10 ms stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper until the value is there (not null and not false). */
    public static <T> T waitFor(Supplier<T> supplier) {
        // 400 rounds of 10 ms looper time plus 10 ms real sleep give about 4 s of each before
        // timing out. The sleep gives background threads, such as network calls, real time to
        // finish.
        for (int i = 0; i < 400; i++) {
            idle();
            T value = supplier.get();
            // Rejecting Boolean.FALSE lets a boolean supplier act as a condition to wait for, and
            // it returns Boolean.TRUE when met.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the shown list of the RecyclerView with this id has rows, and returns it. */
    public static RecyclerView list(View root, int id) {
        return waitFor(() -> {
            RecyclerView list = shownView(root, id);
            // Keeps polling until the list is shown, has an adapter and that adapter has at least
            // one item.
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                return null;
            }
            // Forces a 1080 by 4000 pixel layout so the RecyclerView binds its rows. Only rows
            // that fit in those 4000 pixels become children that getChildAt and texts can see.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list;
        });
    }

    /** The texts of the TextViews with this id in each row of the list. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only the bound children, in screen order, and casts each found view to
            // TextView.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The first view with this id that is shown on screen (its ancestors all visible). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shownView(View root, int id) {
        // A hidden or gone view cuts off its whole subtree. The search is depth-first, so the
        // first match in child order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = shownView(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The added fragment of this class, looked up in the activity's and the fragments' managers. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        return waitFor(() -> find(activity.getSupportFragmentManager(), cls));
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            // Only fragments that already have a view count, so one added but not yet created is
            // skipped and fragment keeps polling. The search goes depth-first into child managers,
            // for example a page inside FragmentTabLayout.
            if (cls.isInstance(f) && f.getView() != null) {
                return cls.cast(f);
            }
            T found = find(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static MyApplication app() {
        // The application context is returned as MyApplication for tests that need the app object
        // or its shadow.
        return ApplicationProvider.getApplicationContext();
    }
}
