/*
 * AsyncTask that loads radios: onPreExecute and onPostExecute run on the UI thread, doInBackground
 * on a worker. It fetches from the URL in params[0] only when the server data has changed or the
 * saved list is the text "null". It then always parses the saved copy, so fresh and cached answers
 * take the same path, and reports the result to the listener as "1" or "0".
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.app.radioshemroon.activities.ActivitySplash;
import com.app.radioshemroon.models.ItemRadio;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a radio list answered as {"YourRadioApp":[...]}. The answer is kept in FragmentRadioPref
 * and served from there while the server's data is unchanged since the last start.
 */
public class RadioTask extends AsyncTask<String, Void, Boolean> {

    private final RadioListListener listener;
    private final FragmentRadioPref fragmentRadioPref;
    private final ArrayList<ItemRadio> arrayList = new ArrayList<>();

    public interface RadioListListener {
        void onStart();

        void onEnd(String success, ArrayList<ItemRadio> arrayList_radio);
    }

    public RadioTask(RadioListListener listener, Context context) {
        this.listener = listener;
        this.fragmentRadioPref = new FragmentRadioPref(context);
    }

    @Override
    protected void onPreExecute() {
        // Called on the UI thread before the background work starts.
        listener.onStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Fetches when ActivitySplash's two times differ or the saved list is "null";
            // otherwise no request is made.
            if (!ActivitySplash.current_time.equals(ActivitySplash.time_update) || fragmentRadioPref.getList().equals("null")) {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(params[0]).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    return false;
                }
                // The response is handed to FragmentRadioPref, which is what getList reads back
                // below.
                fragmentRadioPref.saveAds(response);
            }
            // Expects an object with a "YourRadioApp" array, e.g.
            // {"YourRadioApp":[{"radio_id":"7","radio_name":"A"}]} gives one ItemRadio with
            // radio_id "7" and name "A"; any other shape throws and is caught below.
            JsonArray radios = JsonParser.parseString(fragmentRadioPref.getList()).getAsJsonObject().getAsJsonArray("YourRadioApp");
            List<ItemRadio> items = new Gson().fromJson(radios, new TypeToken<List<ItemRadio>>() {
            }.getType());
            // The only change to arrayList, and only return true follows it, so after a failure
            // the list handed to onEnd is always empty.
            arrayList.addAll(items);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The result is passed as the text "1" or "0", not a boolean.
        listener.onEnd(success ? "1" : "0", arrayList);
    }
}
