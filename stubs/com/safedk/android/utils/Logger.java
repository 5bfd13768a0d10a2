/* Stand-in for SafeDK's Logger: writes a debug line through android.util.Log (stubs/, not the real SDK). */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
