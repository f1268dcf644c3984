package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): the ad that a listener's
 * callbacks name.
 */
public interface Ad {
}
