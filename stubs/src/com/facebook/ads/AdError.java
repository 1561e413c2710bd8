// Stand-in for the Audience Network SDK's AdError: never produced, since nothing goes to the network.
package com.facebook.ads;

/**
 * Has no members in this stub, unlike the SDK's AdError, which carries an error code and message.
 */
public class AdError {
}
