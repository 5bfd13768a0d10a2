/*
 * ListView subclass adding no behavior; its constructors pass straight to ListView, so it can be
 * built in code or inflated from XML, with or without a style.
 */
package com.vellalia.sdk.abroad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BaseListView extends ListView {
    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context) {
        super(context);
    }
}
