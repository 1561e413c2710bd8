/*
 * Turns media-button broadcasts into a play/pause toggle for RadioPlayerService, acting only on
 * key-down events and only while a service instance already exists.
 */
package com.app.radioshemroon.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();

        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }


        // One press delivers a down event and then an up event, so acting only on down toggles
        // once per press.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (RadioPlayerService.getInstance() != null) {

                    Intent service_intent = new Intent(context, RadioPlayerService.class);
                    service_intent.setAction(RadioPlayerService.ACTION_TOGGLE_PLAYPAUSE);
                    context.startService(service_intent);
                }
                break;
            case KeyEvent.ACTION_UP:
                break;
        }
        // Reached for every media-button key event, so receivers of lower priority in this ordered
        // broadcast never see it.
        abortBroadcast();
    }
}
