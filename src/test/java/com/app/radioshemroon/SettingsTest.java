/*
 * Exercises the settings screen reached from the navigation drawer: picking a theme or language in
 * its choice dialog, loading the privacy policy, and the rate, more-apps and permission switches.
 * The choose helper reads the latest dialog, so it must run right after the click that opens that
 * dialog. A theme or language choice is only checked after Host.restart, and the activity it
 * returns replaces the old one in every later check. Permission answers are passed in by hand
 * through deliverPermissionResult, because Robolectric records a permission request but does not
 * answer it.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentSettings;
import com.app.radioshemroon.fragments.FragmentTabLayout;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    /**
     * Taps the drawer's settings item and returns the root view of the settings fragment that
     * appears.
     */
    static View openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return Host.fragment(main, FragmentSettings.class).getView();
    }

    /** Picks the item at this position in the settings' choice dialog and presses OK. */
    private static void choose(View settings, int button, int position) {
        settings.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position counts from the top of the dialog's list and is passed as both position and
        // id. In these tests 1 picks dark theme or Persian, and 0 picks English again.
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /**
     * Ends every title with '|', so the three English tabs give "Recent|Categories|Favourites|",
     * with a bar after the last one too.
     */
    private static String tabTitles(MainActivity main) {
        FragmentTabLayout tabs = Host.fragment(main, FragmentTabLayout.class);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.tabLayout.getTabCount(); i++) {
            titles.append(tabs.tabLayout.getTabAt(i).getText()).append('|');
        }
        return titles.toString();
    }

    @Test
    public void darkThemeRestartsTheAppDark() {
        MainActivity main = Host.launch();
        choose(openSettings(main), R.id.btn_switch_theme, 1);
        // Later checks must use the returned activity, because the theme is checked on the
        // restarted screen.
        main = Host.restart(main);

        TypedValue background = new TypedValue();
        // Passing true resolves references, so data holds the final color value; this can only
        // equal colorBackgroundDark when windowBackground is a plain color.
        main.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(ContextCompat.getColor(main, R.color.colorBackgroundDark), background.data);
        Toolbar toolbar = Host.fragment(main, FragmentTabLayout.class).getView().findViewById(R.id.toolbar);
        // The cast expects a plain color drawable as the toolbar background and throws
        // ClassCastException for any other kind.
        assertEquals(ContextCompat.getColor(main, R.color.colorToolbarDark), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void persianRestartsRightToLeftAndEnglishBack() {
        MainActivity main = Host.launch();
        choose(openSettings(main), R.id.btn_switch_setting, 1);
        main = Host.restart(main);
        FragmentTabLayout tabs = Host.fragment(main, FragmentTabLayout.class);
        // In right-to-left mode the tab fragment sets up viewPagerRTL and leaves viewPager null;
        // the two checks show which pager was built.
        assertNotNull(tabs.viewPagerRTL);
        assertNull(tabs.viewPager);
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        // Checks the tab titles in the same '|'-joined form as the English ones, in the same
        // order.
        assertEquals("اخیر|دسته‌ها|علاقه‌مندی‌ها|", tabTitles(main));

        View settings = openSettings(main);
        // Before switching back, the current-setting label must show the Persian language name.
        assertEquals("فارسی", ((TextView) settings.findViewById(R.id.txt_current_setting)).getText().toString());
        choose(settings, R.id.btn_switch_setting, 0);
        main = Host.restart(main);
        assertNotNull(Host.fragment(main, FragmentTabLayout.class).viewPager);
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals("Recent|Categories|Favourites|", tabTitles(main));
    }

    private static String privacyPolicyShown(MainActivity main) {
        View settings = openSettings(main);
        // The button may have no click listener yet when the screen opens, so the test waits for
        // one; a click before then would do nothing.
        Host.waitFor(() -> settings.findViewById(R.id.btn_privacy_policy).hasOnClickListeners());
        settings.findViewById(R.id.btn_privacy_policy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void privacyPolicyComesFromTheServerThenFromTheSavedCopy() {
        assertTrue(privacyPolicyShown(Host.launch()).startsWith("This app plays radio streams."));
        assertEquals(1, Host.requests("get_privacy_policy"));

        // The count stays at one after a second launch, so the second display must come without a
        // new server request.
        assertTrue(privacyPolicyShown(Host.launch()).startsWith("This app plays radio streams."));
        assertEquals(1, Host.requests("get_privacy_policy"));
    }

    @Test
    public void rateMoreAppsAndPermissionSwitches() {
        // Granted before launch, which is why the phone permission switch is expected to start
        // checked.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Host.launch();
        View settings = openSettings(main);

        settings.findViewById(R.id.btn_rate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is built from the package name.
        assertEquals("market://details?id=com.app.radioshemroon", rate.getDataString());
        settings.findViewById(R.id.btn_more).performClick();
        assertEquals(main.getString(R.string.play_more_apps), shadowOf(main).getNextStartedActivity().getDataString());

        assertTrue(((SwitchCompat) settings.findViewById(R.id.btn_switch_change_permission)).isChecked());
        SwitchCompat storage = settings.findViewById(R.id.btn_switch_change_permission_storage);
        // Storage has not been granted yet, so its switch starts off.
        assertFalse(storage.isChecked());
        storage.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // After a denial the switch must stay off.
        deliverPermissionResult(main, PackageManager.PERMISSION_DENIED);
        assertFalse(storage.isChecked());

        storage.performClick();
        // Grants the permission in the shadow app before delivering the result, so any later
        // permission check by the app agrees with the answer.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deliverPermissionResult(main, PackageManager.PERMISSION_GRANTED);
        assertTrue(storage.isChecked());
        // A grant must also open the reset dialog, checked by its message text.
        assertEquals(main.getString(R.string.reset_dialog_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Hands the activity the answer to its last permission request, as Android does. */
    private static void deliverPermissionResult(MainActivity main, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Sends one result, for the single permission each request in these tests asks for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }
}
