// Stand-in for the StartApp SDK's StartAppAd: no network; showAd only logs "show".
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void showAd() {
        // Displays nothing, unlike StartApp's real ad.
        Log.d("StartAppAd", "show");
    }
}
