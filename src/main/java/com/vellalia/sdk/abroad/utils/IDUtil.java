package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.provider.Settings;

public class IDUtil {

    /**
     * The device's Android id, which the guest login uses as its uid.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
