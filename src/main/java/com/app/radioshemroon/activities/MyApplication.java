/*
 * Application object created before any activity. It keeps static handles to itself and to the
 * application context, points Constant at the stored admin panel address, and holds the one Volley
 * queue that screens use through addToRequestQueue.
 */
package com.app.radioshemroon.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.radioshemroon.utils.AdminPanel;
import com.app.radioshemroon.utils.Constant;

public class MyApplication extends Application {

    public static Context context;
    // The activity in front, which screens without one of their own start intents from.
    public static Activity activity;
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        context = getApplicationContext();
        // Loading Constant first runs its static block with Config's value; this call then
        // replaces every URL with the stored address before any screen requests.
        Constant.setAdminPanelUrl(new AdminPanel(this).getAdminPanel());
    }

    /**
     * Returns null only before onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is made on first use and reused afterwards; the application context keeps it
        // from holding on to an activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }
}
