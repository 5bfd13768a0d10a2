/* Stand-in for ThinkingAnalytics' ThinkingAnalyticsSDK: one shared instance per app id that keeps
   its super properties and each tracked event, name and properties with the super properties
   added (the event's own win on a clash); getTrackedEvents() returns that live list (stubs/, not
   the real SDK). */
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static boolean trackLog;

    private final JSONObject superProperties = new JSONObject();
    private final List<Map.Entry<String, JSONObject>> trackedEvents = new ArrayList<>();

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    /** When on, each tracked event is also written to the Android log. */
    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public void setSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        copy(superProperties, all);
        copy(properties, all);
        trackedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, all));
        if (trackLog) {
            Log.i("ThinkingAnalytics", eventName + " " + all);
        }
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
    }

    public List<Map.Entry<String, JSONObject>> getTrackedEvents() {
        return trackedEvents;
    }

    private static void copy(JSONObject from, JSONObject to) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
