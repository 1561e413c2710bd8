/*
 * Checks that interstitial ads follow radio taps only when the server data turns ads on, by
 * counting log lines under the ad tag.
 */
package com.app.radioshemroon;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentRadio;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {

    /**
     * Taps the first four rows of the recent list through each row ripple's first child, as a
     * finger would, and returns how many ad log entries appeared.
     */
    private static long interstitialsAfterFourTaps() {
        MainActivity main = Host.launch();
        RecyclerView list = Host.list(Host.fragment(main, FragmentRadio.class).getView(), R.id.recyclerView);
        for (int i = 0; i < 4; i++) {
            ((ViewGroup) list.getChildAt(i).findViewById(R.id.ripple)).getChildAt(0).performClick();
        }
        return ShadowLog.getLogsForTag("StartAppAd").size();
    }

    @Test
    public void startAppInterstitialShowsEverySecondTapWhenAdsAreOn() throws Exception {
        // Both edits are needed: ads on and a non-zero app id. Getting 2 from four taps means one
        // ad per two taps.
        Host.editData("\"ad_status\": \"off\"", "\"ad_status\": \"on\"");
        Host.editData("\"startapp_app_id\": \"0\"", "\"startapp_app_id\": \"12345\"");
        assertEquals(2, interstitialsAfterFourTaps());
    }

    @Test
    public void noInterstitialWhenAdsAreOff() {
        // The default data has ads off, since the test above has to replace "off" with "on".
        assertEquals(0, interstitialsAfterFourTaps());
    }
}
