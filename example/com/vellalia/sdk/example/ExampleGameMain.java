package com.vellalia.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.server.StandInGameServer;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example game under Robolectric against the stand-in game server and prints what the
 * SDK reports back: the init result, then a guest login's result.
 * Run it with: mvn -B test -Dtest=ExampleGameMain
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameMain {

    @Test
    public void run() throws Exception {
        StandInGameServer server = new StandInGameServer(Contants.LEYO_GAME_ABROAD_SECRET)
                .setConfigKeys("example-key", "example-xml-key")
                .setParams("{\"level\":1}", "example game", "support@example.com", "")
                .addRedeemCode("WELCOME", new JSONArray("[{\"gold\":100}]"))
                .setRedeemOpen(1)
                .start(0);
        // Set before the activity is built, so the property is already in place when the SDK
        // starts up.
        System.setProperty("leyo.host.url", server.url());
        // The device's id, which a guest login uses.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device");
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // A timeout does not fail the run: waitFor just returns, and the next line prints
            // failed.
            waitFor(() -> LeyoGameSDK.getInstance().isInit());
            System.out.println("init: " + (LeyoGameSDK.getInstance().isInit() ? "success" : "failed"));
            game.guestLogin();
            waitFor(() -> LeyoGameServerLogin.getInstance().isLogin());
        } finally {
            server.stop();
        }
    }

    /**
     * Polls at most 500 times, sleeping 10 ms between checks, about five seconds in all. Each
     * round idles the paused main looper so that posted callbacks run. The final idle flushes
     * callbacks queued after the last check.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
