/*
 * String codes for ad kinds, used as an event's ad type.
 */
package com.vellalia.sdk.abroad.event;

public class LeyoAdType {
    public static final String REWARD = "1";
    public static final String INTER = "2";
    public static final String BANNER = "3";
}
