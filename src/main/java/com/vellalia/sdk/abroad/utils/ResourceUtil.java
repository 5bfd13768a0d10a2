package com.vellalia.sdk.abroad.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package, so the SDK's layouts and styles are found
 * after they are merged into the host app. Each method returns 0 when no such resource exists.
 */
public class ResourceUtil {

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
