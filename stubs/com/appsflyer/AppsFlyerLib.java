/* Stand-in for AppsFlyer's AppsFlyerLib: one shared instance; start answers its listener at once
   with success, and each logged event, name and values, is kept in order; getLoggedEvents()
   returns that live list (stubs/, not the real SDK). */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        listener.onSuccess();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, eventValues));
    }

    public List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        return loggedEvents;
    }
}
