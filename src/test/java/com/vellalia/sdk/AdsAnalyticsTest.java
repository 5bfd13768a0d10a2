/*
 * Drives the SDK's ad and analytics paths through the example game and checks what reaches the
 * game's callbacks, the test server, ThinkingAnalytics and AppsFlyer. Rewarded ads are shown
 * through QdSdk, interstitials and banners through LeyoMax, and MaxRewardedAd's static revenue and
 * noFill fields decide what the rewarded ad returns. Callbacks append short labels to the shared
 * events list, so one string comparison checks both which events came and their order. Ad loads
 * and server answers finish on the main looper, so tests idle it or use await before asserting.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.AppsFlyerLib;
import com.vellalia.sdk.abroad.analytics.BiEventReporter;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AdsAnalyticsTest extends GameTestBase {

    /** What the game's ad callbacks were told, in order. */
    private final List<String> events = new ArrayList<>();

    @Test
    public void aRewardedAdRewardsThePlayerAndReportsItsRevenue() throws Exception {
        startGameAsGuest();
        // The rewarded ad loads after start-up, and showing it before it is ready reports a
        // display failure instead, as the next test shows.
        await(() -> LeyoMax.getInstance().isRewardVideoAdReady());
        // The shown ad reports this static revenue; the finally block puts it back to 0 so later
        // tests are unaffected.
        MaxRewardedAd.revenue = 0.0125;
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so the ecpm assertion expecting 0.0125
        // with a dot checks that the revenue is not formatted by locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            QdSdk.getInstance().showRewardVideo(rewardCallback(), "chest");
            // The started and completed callbacks are delivered while the main looper idles.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Locale.setDefault(locale);
            MaxRewardedAd.revenue = 0;
        }
        assertEquals("[started, completed]", events.toString());
        // The ad report reaches the server asynchronously, and exactly one v2.user/ads request is
        // expected.
        await(() -> server.received("v2.user/ads").size() == 1);
        assertEquals("0.0125", server.received("v2.user/ads").get(0).getString("ecpm"));
        // The ThinkingAnalytics ad-start event carries the placement name passed to
        // showRewardVideo.
        JSONObject start = tracked(Contants.AD_START);
        assertEquals("chest", start.getString("view_reason"));
    }

    @Test
    public void withNoAdReadyTheDisplayFailsAndALoadStarts() {
        // With noFill set, the load begun by the failed show brings no ad, so the ad is still not
        // ready after idling.
        MaxRewardedAd.noFill = true;
        QdSdk.getInstance().showRewardVideo(rewardCallback(), "chest");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LeyoMax.getInstance().isRewardVideoAdReady());
        // A failed load does not stop the next one.
        MaxRewardedAd.noFill = false;
        QdSdk.getInstance().showRewardVideo(rewardCallback(), "chest");
        // The second failure is reported at once, before the looper runs, because the first round
        // loaded nothing.
        assertEquals("[display failed, display failed]", events.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the load begun after the second failure finish, now that fills are allowed.
        assertTrue(LeyoMax.getInstance().isRewardVideoAdReady());
    }

    @Test
    public void eventsCarryTheSuperPropertiesAndTheirFields() throws Exception {
        startGame();
        // The vip super property is given as a JSON string and must appear on the next tracked
        // event beside its own level field and the Channel value.
        QdSdk.getInstance().setSuperProperties("{\"vip\":3}");
        QdSdk.getInstance().trackEvent("level_up", new JSONObject().put("level", 5));
        JSONObject levelUp = tracked("level_up");
        assertEquals(5, levelUp.getInt("level"));
        assertEquals(3, levelUp.getInt("vip"));
        assertEquals(Contants.CHANNEL, levelUp.getString("Channel"));

        // afLogEvent turns the JSON object's fields into the map logged with AppsFlyer, and this
        // event is the last entry logged.
        QdSdk.getInstance().afLogEvent("shop_open", new JSONObject().put("tab", "gems"));
        List<Map.Entry<String, Map<String, Object>>> logged = AppsFlyerLib.getInstance().getLoggedEvents();
        Map.Entry<String, Map<String, Object>> last = logged.get(logged.size() - 1);
        assertEquals("shop_open", last.getKey());
        assertEquals("gems", last.getValue().get("tab"));
    }

    @Test
    public void anInterstitialShowsAndABannerComesAndGoes() {
        startGame();
        LeyoMax.getInstance().loadInterAd("inter-1", new LeyoInterAdCallback() {
            public void onInterAdLoaded() { events.add("inter loaded"); }
            public void onInterAdLoadFailed(String code, String msg) { events.add("inter load failed"); }
            public void onInterAdDisplayed(double revenue) { events.add("inter displayed"); }
            public void onInterAdDisplayFailed(String code, String msg) { events.add("inter display failed"); }
            public void onInterAdClicked() { }
            public void onInterAdHidden() { events.add("inter hidden"); }
        });
        // The interstitial loads, shows and hides without any looper idling, so its three events
        // precede the banner's in the list.
        LeyoMax.getInstance().showInterAd();

        LeyoBannerAdCallback bannerCallback = new LeyoBannerAdCallback() {
            public void onBannerAdLoaded() { events.add("banner loaded"); }
            public void onBannerAdLoadFailed(String code, String msg) { events.add("banner load failed"); }
            public void onBannerAdDisplayed(double revenue) { }
            public void onBannerAdDisplayFailed(String code, String msg) { }
            public void onBannerAdClicked() { }
            public void onBannerAdHidden() { events.add("banner hidden"); }
        };
        LeyoMax.getInstance().loadBannerAd("banner-1", bannerCallback);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Right after loading, the first banner is the last child of the content view.
        View first = content.getChildAt(content.getChildCount() - 1);
        LeyoMax.getInstance().loadBannerAd("banner-1", bannerCallback);
        // Loading again replaces it: the new MaxAdView is last, the old view is detached, and both
        // loads report banner loaded.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(null, first.getParent());
        // A loaded banner stays GONE until showBannerAd is called.
        assertEquals(View.GONE, banner.getVisibility());
        LeyoMax.getInstance().showBannerAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        LeyoMax.getInstance().hideBannerAd();
        // hideBannerAd detaches the view rather than just making it invisible, and reports banner
        // hidden.
        assertEquals(null, banner.getParent());
        assertEquals("[inter loaded, inter displayed, inter hidden, banner loaded, banner loaded, banner hidden]", events.toString());
    }

    @Test
    public void aCustomEventReachesTheServer() throws Exception {
        startGameAsGuest();
        // Called on BiEventReporter directly; the server receives the name and value as event_name
        // and event_value.
        BiEventReporter.getInstance().trackCustomEvent("boss_killed", "dragon");
        await(() -> server.received("v2.user/custom_event").size() == 1);
        JSONObject event = server.received("v2.user/custom_event").get(0);
        assertEquals("boss_killed", event.getString("event_name"));
        assertEquals("dragon", event.getString("event_value"));
    }

    /** The last event of that name that ThinkingAnalytics tracked. */
    private JSONObject tracked(String name) {
        // Walks the whole list so the last match wins, and returns null when no event of that name
        // was tracked.
        JSONObject found = null;
        for (Map.Entry<String, JSONObject> event : ThinkingAnalyticsSDK.sharedInstance(
                TDConfig.getInstance(activity, Contants.TA_APP_ID, Contants.TA_SERVER_URL)).getTrackedEvents()) {
            if (event.getKey().equals(name)) {
                found = event.getValue();
            }
        }
        return found;
    }

    /**
     * Records only started, display failed and completed; load, click and close events are
     * ignored.
     */
    private LeyoRewardVideoAdCallback rewardCallback() {
        return new LeyoRewardVideoAdCallback() {
            public void onRewardVideoAdLoaded() { }
            public void onRewardVideoAdLoadFailed(String code, String msg) { }
            public void onRewardVideoAdStarted(double revenue) { events.add("started"); }
            public void onRewardVideoAdDisplayFailed(String code, String msg) { events.add("display failed"); }
            public void onRewardVideoAdClicked() { }
            public void onRewardVideoAdCompleted() { events.add("completed"); }
            public void onRewardVideoAdClosed() { }
        };
    }
}
