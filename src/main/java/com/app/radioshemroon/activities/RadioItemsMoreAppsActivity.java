/*
 * Fetches the more-apps JSON array with Volley, writes each entry into its own MoreAppsPref slot,
 * records the count in items and only then sets AdapterMoreApps.FeedAdapter, which reads those
 * slots back. On a network error the list stays empty and only a log line is written.
 */
package com.app.radioshemroon.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonArrayRequest;
import com.app.radioshemroon.R;
import com.app.radioshemroon.adapters.AdapterMoreApps;
import com.app.radioshemroon.utils.Constant;
import com.app.radioshemroon.utils.MoreAppsPref;
import com.app.radioshemroon.utils.Tools;

import org.json.JSONObject;

/**
 * Lists the server's more-apps entries; AdapterMoreApps.FeedAdapter reads them from MoreAppsPref.
 */
public class RadioItemsMoreAppsActivity extends AppCompatActivity {

    // The number of entries saved in MoreAppsPref, which is the number of rows.
    public static int items = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tools.getTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        JsonArrayRequest request = new JsonArrayRequest(Constant.URL_MORE_APPS, response -> {
            int count = response.length();
            for (int i = 0; i < count; i++) {
                JSONObject app = response.optJSONObject(i);
                // Slot i gets the entry's fields plus its index and the total count; optString
                // gives "" for a missing key.
                new MoreAppsPref(this, i).saveAds(app.optString("name"), app.optString("desc"),
                        app.optString("logo"), app.optString("url"), i, count);
            }
            // Set after every slot is written, so the adapter never counts a row whose data is not
            // saved yet.
            items = count;
            recyclerView.setAdapter(new AdapterMoreApps.FeedAdapter(this));
        }, error -> Log.d("ERROR", "" + error.getMessage()));
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the front activity each time it comes back into view.
        MyApplication.activity = this;
    }
}
