/*
 * Plays one radio stream at a time with MediaPlayer, driven by intents. initialize stores the
 * radio and a Context in static fields before ACTION_PLAY is sent, as MainActivity.clickPlay does.
 * play resolves playlist addresses on a worker thread, then start runs on the main thread,
 * prepares the player asynchronously and tells MainActivity the name and favourite state. Toggle
 * and stop act on the current player, and onDestroy releases it.
 */
package com.app.radioshemroon.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.models.ItemRadio;
import com.app.radioshemroon.services.parser.M3UParser;
import com.app.radioshemroon.services.parser.PLSParser;

import java.io.IOException;

/**
 * Plays the radio given to initialize on PLAY, pauses or resumes on TOGGLE_PLAYPAUSE and stops on
 * STOP.
 */
public class RadioPlayerService extends Service {

    public static final String ACTION_PLAY = "com.google.android.exoplayer2.source.hls.action.PLAY";
    public static final String ACTION_STOP = "com.google.android.exoplayer2.source.hls.action.STOP";
    public static final String ACTION_TOGGLE_PLAYPAUSE = "com.google.android.exoplayer2.source.hls.action.TOGGLE_PLAYPAUSE";

    /**
     * Set by createInstance or onCreate and cleared in onDestroy, so getInstance may return null.
     */
    private static RadioPlayerService service;
    // Static, because Android runs the commands in an instance of its own, not in the one that
    // createInstance returned.
    private static Context context;
    private static ItemRadio itemRadio;
    private MediaPlayer mediaPlayer;

    public static RadioPlayerService getInstance() {
        return service;
    }

    /**
     * Returns the existing instance if there is one, so repeated calls reuse a single object.
     */
    public static RadioPlayerService createInstance() {
        if (service == null) {
            service = new RadioPlayerService();
        }
        return service;
    }

    /**
     * Must come before ACTION_PLAY, because onStartCommand plays whatever radio was last stored
     * here.
     */
    public void initialize(Context context, ItemRadio itemRadio) {
        RadioPlayerService.context = context;
        RadioPlayerService.itemRadio = itemRadio;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null when the system delivers a command again, so the action is read
        // defensively and then matches no case.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play(itemRadio);
        } else if (ACTION_TOGGLE_PLAYPAUSE.equals(action) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } else if (ACTION_STOP.equals(action)) {
            // Stops the player and then the service, so onDestroy runs and clears service.
            release();
            stopSelf();
        }
        // START_NOT_STICKY: if the system kills the service it is not restarted until a new
        // command arrives.
        return START_NOT_STICKY;
    }

    /**
     * A playlist address (.m3u or .pls) is read off the main thread and its first address played.
     */
    private void play(ItemRadio radio) {
        // The old stream stops at once, before the new address is resolved.
        release();
        new Thread(() -> {
            String url = radio.getRadio_url();
            // The check is case-sensitive, so an address ending in ".M3U" is played as it stands.
            if (url.endsWith(".m3u")) {
                url = new M3UParser().getRawUrl(url).getFirst();
            } else if (url.endsWith(".pls")) {
                url = new PLSParser().getRawUrl(url).getFirst();
            }
            String streamUrl = url;
            // MediaPlayer setup and MainActivity's views are used on the main thread, so the
            // result is posted back there.
            new Handler(Looper.getMainLooper()).post(() -> start(radio, streamUrl));
        }).start();
    }

    private void start(ItemRadio radio, String url) {
        // A radio chosen while this one's playlist was read replaces it.
        if (radio != itemRadio) {
            return;
        }
        release();
        mediaPlayer = new MediaPlayer();
        // prepareAsync returns at once; playback starts only when this listener fires.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a MainActivity context gets the bar updated; these calls run even if setDataSource
        // failed.
        if (context instanceof MainActivity) {
            ((MainActivity) context).changeText(radio);
            ((MainActivity) context).changeFav(radio);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        // After this, getInstance returns null until a new instance is created.
        service = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound: binding returns no interface.
        return null;
    }
}
