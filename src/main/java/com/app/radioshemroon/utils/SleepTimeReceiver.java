/*
 * When the sleep-timer broadcast arrives, clears the stored timer state and sends ACTION_STOP to
 * RadioPlayerService so playback ends.
 */
package com.app.radioshemroon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.radioshemroon.services.RadioPlayerService;

public class SleepTimeReceiver extends BroadcastReceiver {
    SharedPref sharedPref;
    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPref = new SharedPref(context);
        // Only an active timer is reset, to off with zero time and zero count; the stop request is
        // sent either way.
        if (sharedPref.getIsSleepTimeOn()) {
            sharedPref.setSleepTime(false, 0L, 0);
        }

        // Ask the player service to stop playback
        Intent stopIntent = new Intent(context, RadioPlayerService.class);
        stopIntent.setAction(RadioPlayerService.ACTION_STOP);
        context.startService(stopIntent);
    }
}
