/*
 * String tags that LeyoEvent compares to choose the ads or purchase endpoint.
 */
package com.vellalia.sdk.abroad.event;

public class LeyoEventType {

    public static final String Ads = "ads";
    public static final String Purchase = "purchase";

}
