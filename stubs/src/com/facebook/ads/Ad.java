// Stand-in for the Audience Network SDK's Ad: a marker for every ad.
package com.facebook.ads;

/**
 * Declares no methods in this stub, unlike the SDK's Ad, which declares methods such as destroy
 * and getPlacementId.
 */
public interface Ad {
}
