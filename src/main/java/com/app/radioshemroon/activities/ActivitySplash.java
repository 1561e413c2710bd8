/*
 * Runs once per launch: it applies the theme, works out the saved language and its place in the
 * language list, then asks the server for its settings. It opens MainActivity and finishes whether
 * the answer is good, has bad JSON or never arrives. Its static fields are read by other screens,
 * and RadioTask compares current_time with time_update to choose between fetching and saved
 * copies.
 */
package com.app.radioshemroon.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.radioshemroon.Config;
import com.app.radioshemroon.R;
import com.app.radioshemroon.utils.AdminPanel;
import com.app.radioshemroon.utils.AdsPref;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.Tools;

import java.util.Arrays;

import org.json.JSONException;

/**
 * Reads the language, theme and the server's settings, then opens MainActivity.
 */
public class ActivitySplash extends AppCompatActivity {

    // The language code ("en" or "fa"), its entry in R.array.dialog_set_language and that entry's
    // position.
    public static String language;
    public static String currentLanguage;
    public static int index;
    // The server's last-change time seen at the previous start, and the one it reports now. While
    // they are equal the screens serve their saved copies.
    public static String current_time;
    public static String time_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so whatever it applies to this activity is in place before
        // the window is set up.
        Tools.getTheme(this);
        super.onCreate(savedInstanceState);

        language = getSharedPreferences("pres", MODE_PRIVATE).getString("lang", "en");
        currentLanguage = language.equals("fa") ? "فارسی" : "English";
        // List.indexOf gives -1 when the array has no entry spelled exactly like currentLanguage.
        index = Arrays.asList(getResources().getStringArray(R.array.dialog_set_language)).indexOf(currentLanguage);

        AdminPanel adminPanel = new AdminPanel(this);
        current_time = adminPanel.getDateTime();
        // Starts equal to current_time, so if the request fails or its JSON is bad the two stay
        // equal and saved copies are used.
        time_update = current_time;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Constant.URL_SETTINGS, null,
                response -> {
                    try {
                        // All six values are read before saveAds runs, so a missing key throws
                        // before anything is saved, and time_update keeps its old value.
                        new AdsPref(this).saveAds(response.getString("ad_status"),
                                response.getString("ad_type"),
                                response.getString("admob_interstitial_unit_id"),
                                response.getString("fan_interstitial_unit_id"),
                                response.getString("startapp_app_id"),
                                response.getInt("interstitial_ad_interval"));
                        time_update = response.getString("last_update");
                        // Stores the reported time for the next start. For example, if T1 is saved
                        // and the server now says T2, this start fetches fresh lists; the next
                        // start reads T2 back and, if the server still says T2, uses saved copies.
                        adminPanel.saveAds(Config.ADMIN_PANEL_URL, time_update);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both listeners open MainActivity, so the app moves on after any outcome of
                    // the request.
                    openMainActivity();
                }, error -> openMainActivity());
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the splash off the back stack, so Back from MainActivity does not return to
        // it.
        finish();
    }
}
