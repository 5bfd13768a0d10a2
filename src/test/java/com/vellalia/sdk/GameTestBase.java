/*
 * Shared setup for the Robolectric tests. Before each test it clears the SDK's singletons, fixes
 * the device's Android id, starts a new test server and publishes its url. After each test it
 * stops the server and resets the static test switches. Subclasses then call startGame or
 * startGameAsGuest, which build the example activity and block in await until the SDK is
 * initialised or a login succeeds. Login outcomes stay in loginResult and loginFailure for tests
 * to read.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.analytics.BiEventReporter;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.cmp.LeyoGoogleCMP;
import com.vellalia.sdk.abroad.firebase.LeyoFirebase;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoFacebookLogin;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.login.LeyoGoogleLogin;
import com.vellalia.sdk.abroad.login.LeyoLogin;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.GameServerPurchase;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.billing.GooglePayManager;
import com.vellalia.sdk.abroad.rating.LeyoRating;
import com.vellalia.sdk.abroad.rating.RatingView;
import com.vellalia.sdk.abroad.redeem.RedeemCodeManager;
import com.vellalia.sdk.abroad.serverdata.GameServerData;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.applovin.ApplovinMaxAd;
import com.vellalia.sdk.example.ExampleGameActivity;
import com.vellalia.sdk.server.StandInGameServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test gets a fresh stand-in game server on the same loopback port (the SDK reads its host
 * once) and fresh SDK singletons; the example game is the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * The classes whose own-instance static fields are cleared before each test, so each holder of
     * its instance starts empty.
     */
    private static final Class<?>[] SINGLETONS = {QdSdk.class, LeyoGameSDK.class, NetManager.class,
            LeyoLogin.class, LeyoGameServerLogin.class, LeyoFacebookLogin.class, LeyoGoogleLogin.class,
            GameServerData.class, RedeemCodeManager.class, BiEventReporter.class, LeyoPurchase.class,
            GameServerPurchase.class, GooglePayManager.class, LeyoMax.class, ApplovinMaxAd.class,
            LeyoRating.class, RatingView.class, LeyoFirebase.class, LeyoAppsFlyer.class, LeyoGoogleCMP.class,
            AppLovinSdk.class, LoginManager.class, AccessToken.class};

    /**
     * Static so it carries over between tests: 0 when the first server starts, afterwards the port
     * parsed from the previous server's url, which the next start receives.
     */
    private static int port;

    protected StandInGameServer server;
    protected ActivityController<ExampleGameActivity> controller;
    protected ExampleGameActivity activity;
    protected LeyoLoginResult loginResult;
    protected String loginFailure;

    @Before
    public void freshGame() throws Exception {
        // The reset runs before the activity is built, so nothing from the previous test's game is
        // reused.
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields declared with exactly the class's own type are nulled; other
                // statics, such as flags or listeners, keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // A fixed Android id, so the guest uid is the same in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        // The server is given the same secret as the SDK, from Contants, plus two config keys.
        server = new StandInGameServer(Contants.LEYO_GAME_ABROAD_SECRET).setConfigKeys("key-1", "xml-1").start(port);
        // Takes the digits after the url's last colon: a url ending in :43210 gives 43210.
        port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        System.setProperty("leyo.host.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Resets the static switches tests may set, so a test that fails midway does not leak them
        // into the next one.
        BillingClient.setPayForTest(false);
        MaxRewardedAd.noFill = false;
    }

    /** Starts the example game and waits until the SDK has its answer from the server. */
    protected void startGame() {
        // setup drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        activity = controller.get();
        await(() -> LeyoGameSDK.getInstance().isInit());
    }

    /** A login of the type given, as QdSdk runs it; the result lands in loginResult or loginFailure. */
    protected void login(String type) {
        // The callbacks only store the outcome; tests wait on loginResult or loginFailure with
        // await.
        QdSdk.getInstance().login(type, new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult result) {
                loginResult = result;
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // The code and message are joined by a space.
                loginFailure = code + " " + msg;
            }
        });
    }

    protected void startGameAsGuest() {
        startGame();
        // The wait ends only on success, so a failed login makes await time out.
        login("1");
        await(() -> loginResult != null);
    }

    /** Runs the main looper until the condition holds (server answers come back through it). */
    protected static void await(BooleanSupplier condition) {
        // At most 500 rounds of idling plus a 10 ms sleep, about five seconds in all; a condition
        // that already holds returns without idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checks once more after the last round, so a condition that became true in that round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
