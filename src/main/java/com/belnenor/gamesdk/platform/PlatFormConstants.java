/*
 * String keys that name the platform and the ad type.
 */
package com.belnenor.gamesdk.platform;

public class PlatFormConstants {

    public static final String PLATFORM_CSJ = "csj";

    public static final String ADTYPE_INTERSTITIAL_FULL = "interstitial_full";
}
