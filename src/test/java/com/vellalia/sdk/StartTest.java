/*
 * Tests SDK start-up: a successful init against the test server with a rewarded ad loaded, an init
 * with the server stopped after which login is refused, and the time-in-game report sent when the
 * game stops.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.example.ExampleGameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends GameTestBase {

    @Test
    public void initAgainstTheServerSucceedsAndLoadsARewardedAd() {
        startGame();
        // Exactly one config request is expected for one start.
        assertEquals(1, server.received("v2.index/config").size());
        await(() -> LeyoMax.getInstance().isRewardVideoAdReady());
    }

    @Test
    public void withNoServerInitFailsAndLoginIsRefused() {
        server.stop();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Consent, and then the ads, follow the init's answer whatever it is.
        await(() -> LeyoMax.getInstance().isRewardVideoAdReady());
        assertFalse(LeyoGameSDK.getInstance().isInit());
        login("1");
        // Login is refused at once, with no await, because init never succeeded.
        assertEquals("-1 LeyoGameSDK not init", loginFailure);
    }

    @Test
    public void stoppingTheGameReportsTheTimeInTheGame() throws Exception {
        startGameAsGuest();
        // Spends 1.1 s in the game so that the reported length can reach 1.
        Thread.sleep(1100);
        // Moving to another of the game's screens is not leaving the game.
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        next.pause().stop();
        await(() -> server.received("v2.index/online").size() == 1);
        // Waits a further 300 ms to check that no second report follows the first.
        Thread.sleep(300);
        assertEquals(1, server.received("v2.index/online").size());
        JSONObject online = server.received("v2.index/online").get(0);
        assertEquals(loginResult.getUserId(), online.getString("user_id"));
        assertTrue(online.getInt("length") >= 1);
    }
}
