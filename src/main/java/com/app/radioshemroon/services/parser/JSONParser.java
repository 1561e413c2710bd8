/*
 * Runs a synchronous OkHttp GET and hands back the body text, or null on a non-2xx status or any
 * exception.
 */
package com.app.radioshemroon.services.parser;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JSONParser {

    /**
     * Returns the answer's body, or null when the request fails.
     */
    public static String okHttpGET(String url, Context context) {
        // execute blocks, so this must be called off the main thread; try-with-resources closes
        // the response on every path.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Any status outside 200 to 299 gives null, the same as a failed connection.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
