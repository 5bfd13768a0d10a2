package com.vellalia.sdk.abroad.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded: 50 dp at density 3 gives 150.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
