/*
 * Runs the main screen. Drawer items swap fragments in R.id.fragment_container through
 * loadFragment, and search is laid over the current screen. Playback goes through
 * RadioPlayerService intents: clickPlay hands the service a radio from Constant.item_radio, and
 * the service calls back changeText and changeFav to update the bar. The sleep timer sets an
 * AlarmManager broadcast to SleepTimeReceiver and keeps its state in SharedPref, so the dialog can
 * show the end time and cancel the same alarm later.
 */
package com.app.radioshemroon.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.radioshemroon.R;
import com.app.radioshemroon.fragments.FragmentSearch;
import com.app.radioshemroon.fragments.FragmentSettings;
import com.app.radioshemroon.fragments.FragmentSocial;
import com.app.radioshemroon.fragments.FragmentTabLayout;
import com.app.radioshemroon.models.ItemRadio;
import com.app.radioshemroon.services.RadioPlayerService;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.DatabaseHandler;
import com.app.radioshemroon.utils.SharedPref;
import com.app.radioshemroon.utils.SleepTimeReceiver;
import com.app.radioshemroon.utils.Tools;
import com.google.android.material.navigation.NavigationView;

import java.util.Date;

/**
 * Hosts the screens in R.id.fragment_container under a navigation drawer, with a now-playing bar.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView txt_now_playing;
    private ImageView img_fav;
    private DatabaseHandler databaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tools.getTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        txt_now_playing = findViewById(R.id.txt_now_playing);
        img_fav = findViewById(R.id.img_fav);
        databaseHandler = new DatabaseHandler(this);

        // Sends only a toggle, so it acts on the player's current radio and does nothing before
        // anything has been played.
        findViewById(R.id.btn_play_pause).setOnClickListener(v -> {
            Intent intent = new Intent(this, RadioPlayerService.class);
            intent.setAction(RadioPlayerService.ACTION_TOGGLE_PLAYPAUSE);
            startService(intent);
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(item -> {
            // The drawer closes for every item, including More Apps and Sleep Timer, which do not
            // change the fragment.
            drawerLayout.closeDrawers();
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                loadFragment(new FragmentTabLayout(), false);
            } else if (id == R.id.nav_social) {
                loadFragment(new FragmentSocial(), true);
            } else if (id == R.id.nav_settings) {
                loadFragment(new FragmentSettings(), true);
            } else if (id == R.id.nav_more_apps) {
                startActivity(new Intent(this, RadioItemsMoreAppsActivity.class));
            } else if (id == R.id.nav_sleep_timer) {
                openTimeDialog();
            }
            return true;
        });

        // When the activity is recreated the FragmentManager restores the shown fragment itself;
        // loading here would replace it with a fresh Home.
        if (savedInstanceState == null) {
            loadFragment(new FragmentTabLayout(), false);
        }
    }

    /**
     * Shows the fragment alone in the container; Back from a screen other than Home returns Home.
     */
    private void loadFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The stack therefore never
        // holds more than one: in Home, Social, Settings, Social's entry is popped and Home
        // restored before Settings replaces it, so Back goes to Home rather than to Social.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction().replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            // Home is never added, so Back from Home leaves the activity.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * FragmentSettings asks for permissions through this activity: its answer goes on to the fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getFragments includes hidden fragments, such as a screen under Search, so each fragment
        // must check the requestCode before acting.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setupNavigationDrawer(Toolbar toolbar) {
        // Fragments call this with their own toolbar; the old toggle is removed first so repeated
        // calls do not leave several toggles listening to the drawer.
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toolbar icon to whether the drawer is open right now.
        drawerToggle.syncState();
    }

    public void changeText(ItemRadio itemRadio) {
        txt_now_playing.setText(itemRadio.getRadio_name());
    }

    public void changeFav(ItemRadio itemRadio) {
        // Reads the favourite flag from the database on every call, so the icon follows the saved
        // state rather than any cached value.
        img_fav.setImageResource(databaseHandler.checkFav(itemRadio.getRadio_id()) ? R.drawable.ic_favorite : R.drawable.ic_favorite_outline);
    }

    /**
     * Plays Constant.item_radio at position; a radio that is not new is paused or resumed instead.
     */
    public void clickPlay(int position, boolean isNew) {
        Constant.position = position;
        // The caller must have filled Constant.item_radio first, as AdapterCategoryDetail does; a
        // position outside it throws IndexOutOfBoundsException here.
        RadioPlayerService.createInstance().initialize(this, Constant.item_radio.get(position));
        Intent intent = new Intent(this, RadioPlayerService.class);
        intent.setAction(isNew ? RadioPlayerService.ACTION_PLAY : RadioPlayerService.ACTION_TOGGLE_PLAYPAUSE);
        startService(intent);
    }

    /**
     * Opens FragmentSearch over the current screen; Back returns to it.
     */
    public void searchAction() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (current != null) {
            // Hiding instead of replacing keeps the screen under Search alive with its state, and
            // popping the back stack entry shows it again.
            transaction.hide(current);
        }
        // The menu_search string is used both as the fragment tag and as the back stack name.
        transaction.add(R.id.fragment_container, new FragmentSearch(), getString(R.string.menu_search));
        transaction.addToBackStack(getString(R.string.menu_search));
        transaction.commit();
    }

    /**
     * The sleep timer: picks the minutes after which SleepTimeReceiver stops playback, or, while a
     * timer is on, tells when it ends and can cancel it.
     */
    public void openTimeDialog() {
        SharedPref sharedPref = new SharedPref(this);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // While a timer is on, only the end-and-cancel dialog is offered, so two sleep alarms are
        // never set from here at the same time.
        if (sharedPref.getIsSleepTimeOn()) {
            String endTime = DateFormat.getTimeFormat(this).format(new Date(sharedPref.getSleepTime()));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.drawer_sleep_timer)
                    .setMessage(getString(R.string.sleep_timer_ends, endTime))
                    .setPositiveButton(R.string.sleep_timer_cancel, (dialog, which) -> {
                        // Rebuilds the PendingIntent with the saved id; AlarmManager cancels it
                        // only because the request code and the Intent match those used when the
                        // alarm was set.
                        alarmManager.cancel(sleepIntent(sharedPref.getSleepID()));
                        // Clears the flag, time and id so the next opening shows the minute
                        // picker.
                        sharedPref.setSleepTime(false, 0L, 0);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            String[] minutes = getResources().getStringArray(R.array.sleep_minutes);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sleep_timer_title)
                    .setItems(minutes, (dialog, which) -> {
                        // Each entry of R.array.sleep_minutes must be a plain integer, or parseInt
                        // throws. For example "30" gives 30 * 60 = 1800, then times 1000L =
                        // 1,800,000 ms from now, as a long.
                        long time = System.currentTimeMillis() + Integer.parseInt(minutes[which]) * 60 * 1000L;
                        // The low 32 bits of the clock serve as the request code; it is saved
                        // below because cancelling needs the same value.
                        int id = (int) System.currentTimeMillis();
                        // RTC_WAKEUP fires at that wall-clock time even if the device sleeps; from
                        // API 19 on, set may deliver somewhat later than asked.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, time, sleepIntent(id));
                        sharedPref.setSleepTime(true, time, id);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    private PendingIntent sleepIntent(int id) {
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on; FLAG_UPDATE_CURRENT keeps
        // a single PendingIntent per request code.
        return PendingIntent.getBroadcast(this, id, new Intent(this, SleepTimeReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
