// Stand-in for the Audience Network SDK's InterstitialAd: no network; loadAd marks it loaded, show only logs "show".
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd() {
        loaded = true;
    }

    /**
     * Marks the ad loaded and calls onAdLoaded at once, with no network; the SDK loads in the
     * background and may report an error instead.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        loaded = true;
        if (config != null && config.listener != null) {
            config.listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        Log.d("InterstitialAd", "show");
    }

    public static class InterstitialLoadAdConfig {

        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {

        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
