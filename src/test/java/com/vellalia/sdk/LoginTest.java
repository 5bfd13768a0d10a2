/*
 * Tests each login path against the test server: guest, Facebook and Google sign-in answered
 * through the game activity's onActivityResult, a cancelled Google sign-in and a malformed server
 * reply. Each test checks either the uid sent in the token request or the failure string.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends GameTestBase {

    @Test
    public void guestLoginReturnsTheServersUserIdForTheDevice() throws Exception {
        startGameAsGuest();
        // The first token request must carry the device id as uid, and loginResult then holds the
        // server's answer.
        assertEquals("device-1", server.received("v1.index/token").get(0).getString("uid"));
        assertEquals("u1", loginResult.getUserId());
        assertEquals(0, loginResult.getIsBan());
    }

    @Test
    public void facebookLoginAnswersThroughOnActivityResult() throws Exception {
        startGame();
        login("2");
        // Login type "2" is expected to open the Facebook sign-in screen, whose user id comes back
        // in the result Intent.
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, LoginManager.EXTRA_USER_ID, "fb-7");
        await(() -> loginResult != null);
        assertEquals("fb-7", server.received("v1.index/token").get(0).getString("uid"));
    }

    @Test
    public void googleLoginAnswersThroughOnActivityResult() throws Exception {
        startGame();
        login("4");
        answer(GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_OK, GoogleSignIn.EXTRA_ACCOUNT_ID, "g-9");
        await(() -> loginResult != null);
        assertEquals("g-9", server.received("v1.index/token").get(0).getString("uid"));
    }

    @Test
    public void aCancelledGoogleLoginFailsWithItsCode() {
        startGame();
        login("4");
        // There is no await here: the -2 cancel failure is expected while receiveResult runs, and
        // no token request follows.
        answer(GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null, null);
        assertEquals("-2 Google Login --->>> sign cancel", loginFailure);
        assertEquals(0, server.received("v1.index/token").size());
    }

    @Test
    public void aMalformedServerReplyFailsTheLogin() {
        startGame();
        server.setMalformedReplies(true);
        login("1");
        await(() -> loginFailure != null);
        assertTrue(loginFailure, loginFailure.startsWith("500 "));
    }

    /** The sign-in screen's answer, handed to the game's onActivityResult. */
    private void answer(String action, int resultCode, String key, String userId) {
        // Takes the sign-in Intent that was started for a result and checks its action, then hands
        // resultCode and the extra back to the same activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra(key, userId));
    }
}
