/*
 * Persists the sleep timer in the private preferences file named "setting", writing its three
 * values in one edit and reading each back with a default when nothing was saved yet.
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Records the sleep timer: whether it is on, when it ends (milliseconds since the epoch) and
     * the id of its alarm.
     */
    public void setSleepTime(Boolean isOn, long time, int id) {
        // All three keys go into one editor, so they change together. apply updates the in-memory
        // values at once and writes to disk later, so the getters below see the new values
        // straight away.
        sharedPreferences.edit()
                .putBoolean("isSleepTimeOn", isOn)
                .putLong("sleepTime", time)
                .putInt("sleepTimeID", id)
                .apply();
    }

    public Boolean getIsSleepTimeOn() {
        // Defaults to false, then 0 for the time and the id, until setSleepTime has been called
        // once.
        return sharedPreferences.getBoolean("isSleepTimeOn", false);
    }

    public long getSleepTime() {
        return sharedPreferences.getLong("sleepTime", 0);
    }

    public int getSleepID() {
        return sharedPreferences.getInt("sleepTimeID", 0);
    }
}
