package com.vellalia.sdk.abroad.utils;

import android.util.Log;

/**
 * The SDK's log, written under one tag. LeyoGameSDK.setDebug switches it on and off.
 */
public class Logger {

    private static final String TAG = "LeyoGameSDK";

    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void error(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
}
