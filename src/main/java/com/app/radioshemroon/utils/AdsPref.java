/*
 * Keeps the ad settings from the server in the "ads_setting" preferences. saveAds writes all six
 * values in one edit, and each getter falls back to its own default when nothing is saved, e.g.
 * getAdStatus gives "off" and getInterstitialAdInterval gives 3 before the first settings answer.
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsPref {
    private SharedPreferences sharedPreferences;

    public AdsPref(Context context) {
        sharedPreferences = context.getSharedPreferences("ads_setting", Context.MODE_PRIVATE);
    }

    public void saveAds(String ad_status, String ad_type, String admob_interstitial_unit_id, String fan_interstitial_unit_id, String startapp_app_id, int interstitial_ad_interval) {
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // getters see the new values straight away.
        sharedPreferences.edit()
                .putString("ad_status", ad_status)
                .putString("ad_type", ad_type)
                .putString("admob_interstitial_unit_id", admob_interstitial_unit_id)
                .putString("fan_interstitial_unit_id", fan_interstitial_unit_id)
                .putString("startapp_app_id", startapp_app_id)
                .putInt("interstitial_ad_interval", interstitial_ad_interval)
                .apply();
    }

    /**
     * Before any save, this gives "off".
     */
    public String getAdStatus() {
        return sharedPreferences.getString("ad_status", "off");
    }

    public String getAdType() {
        return sharedPreferences.getString("ad_type", "admob");
    }

    public String getAdMobInterstitialId() {
        return sharedPreferences.getString("admob_interstitial_unit_id", "0");
    }

    public String getFanInterstitialUnitId() {
        return sharedPreferences.getString("fan_interstitial_unit_id", "0");
    }

    public String getStartappAppID() {
        return sharedPreferences.getString("startapp_app_id", "0");
    }

    public int getInterstitialAdInterval() {
        return sharedPreferences.getInt("interstitial_ad_interval", 3);
    }
}
