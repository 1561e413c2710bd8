// Stand-in for the AdMob SDK's AdListener: callbacks that do nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
