/* Stand-in for Firebase Analytics' FirebaseAnalytics: one shared instance that keeps each logged
   event, name and params, in order; getLoggedEvents() returns that live list (stubs/, not the
   real SDK). */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private final List<Map.Entry<String, Bundle>> loggedEvents = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new AbstractMap.SimpleImmutableEntry<>(name, params));
    }

    public List<Map.Entry<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }
}
