/*
 * Checks the server-backed game services reached through QdSdk: public params, cloud saves and
 * redeem codes, and how each one fails on a bad signature, a malformed reply or a missing login.
 * Each test sets up the test server, starts the example game (mostly logged in as a guest), makes
 * its calls and uses await until the shared results list reaches the expected size. Each callback
 * helper turns its outcome into one string, and failures start with "failed ", so assertions
 * compare plain text. Calls refused before any request report synchronously, which is why the
 * no-login test asserts without waiting.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class GameDataTest extends GameTestBase {

    /** What the SDK's callbacks report, in order. */
    private final List<String> results = new ArrayList<>();

    @Test
    public void paramsComeBackAsTheServerGivesThem() throws Exception {
        // The server takes the email before the QQ value, but paramsCallback prints QQ first, so
        // 12345 comes before the email in the expected string.
        server.setParams("{\"level\":3}", "news", "help@example.com", "12345");
        startGameAsGuest();
        QdSdk.getInstance().getParams(paramsCallback());
        await(() -> results.size() == 1);
        assertEquals("{\"level\":3} news 12345 help@example.com", results.get(0));
        // The params request names its platform as Contants.CHANNEL.
        assertEquals(Contants.CHANNEL, server.received("v2.index/params").get(0).getString("platform"));
    }

    @Test
    public void aServerWithNoParamsGivesNotConfigured() {
        startGameAsGuest();
        QdSdk.getInstance().getParams(paramsCallback());
        await(() -> results.size() == 1);
        // Without setParams the server has no params, and onFailed receives this not-configured
        // message.
        assertEquals("failed 后台未配置有公共参数", results.get(0));
    }

    @Test
    public void aReplyWhoseSignDoesNotCheckIsRefused() throws Exception {
        // Replies are signed with a secret other than the SDK's, so the SDK rejects them with
        // check sign fail.
        server.setParams("p", "i", "e", "q").setReplySecret("another secret");
        startGameAsGuest();
        QdSdk.getInstance().getParams(paramsCallback());
        await(() -> results.size() == 1);
        assertEquals("failed check sign fail", results.get(0));
    }

    @Test
    public void aSaveComesBackUntilItIsDeleted() {
        startGameAsGuest();
        QdSdk.getInstance().uploadGameData("{\"coins\":10}", "2.0", new LeyoGameServerDataUploadCallback() {
            @Override
            public void onSuccess(LeyoUploadDataBean dataBean) {
                // lastTime is kept as text so that it can be compared with what the later request
                // returns.
                results.add(String.valueOf(dataBean.getLastTime()));
            }

            @Override
            public void onFailed(String msg) {
                results.add("failed " + msg);
            }
        });
        await(() -> results.size() == 1);
        String lastTime = results.get(0);
        assertTrue(Long.parseLong(lastTime) > 0);

        QdSdk.getInstance().requestGameData(requestCallback());
        await(() -> results.size() == 2);
        // The request returns the saved data, its version and the same lastTime that the upload
        // reported.
        assertEquals("{\"coins\":10} 2.0 " + lastTime, results.get(1));

        QdSdk.getInstance().deleteGameData(deleteCallback());
        await(() -> results.size() == 3);
        assertEquals("deleted", results.get(2));

        QdSdk.getInstance().requestGameData(requestCallback());
        await(() -> results.size() == 4);
        // After deletion the request reports a failure; the test does not fix its message.
        assertTrue(results.get(3), results.get(3).startsWith("failed "));
    }

    @Test
    public void theRedeemSwitchAndCodesAreTheServers() throws Exception {
        server.setRedeemOpen(1).addRedeemCode("GIFT", new JSONArray("[{\"gold\":100}]"));
        startGameAsGuest();
        // The switch and redeem calls run concurrently and their results may arrive in either
        // order, so the asserts below use contains rather than positions.
        QdSdk.getInstance().redeemCodeSwitch(switchCallback());
        QdSdk.getInstance().useRedeemCode("GIFT", redeemCallback());
        await(() -> results.size() == 2);
        // The wait above lets the first two results arrive, so the unknown code's failure is the
        // third entry.
        QdSdk.getInstance().useRedeemCode("NOPE", redeemCallback());
        await(() -> results.size() == 3);
        assertTrue(results.contains("open 1"));
        assertTrue(results.contains("[{\"gold\":100}]"));
        // An unknown code fails with code 404.
        assertTrue(results.get(2), results.get(2).startsWith("failed 404 "));
    }

    @Test
    public void malformedRepliesReachEveryCallback() {
        startGameAsGuest();
        // Set after login, so only the calls below get malformed replies.
        server.setMalformedReplies(true);
        // Each call waits for its own result, so list positions follow call order.
        QdSdk.getInstance().uploadGameData("data", "1", uploadCallback());
        await(() -> results.size() == 1);
        QdSdk.getInstance().requestGameData(requestCallback());
        await(() -> results.size() == 2);
        QdSdk.getInstance().deleteGameData(deleteCallback());
        await(() -> results.size() == 3);
        QdSdk.getInstance().redeemCodeSwitch(switchCallback());
        await(() -> results.size() == 4);
        QdSdk.getInstance().useRedeemCode("GIFT", redeemCallback());
        await(() -> results.size() == 5);
        assertTrue(results.get(0), results.get(0).startsWith("failed "));
        assertTrue(results.get(1), results.get(1).startsWith("failed "));
        assertTrue(results.get(2), results.get(2).startsWith("failed "));
        // The switch does not fail; it reports state 0 for an unreadable reply.
        assertEquals("open 0", results.get(3));
        // The redeem failure carries code 500.
        assertTrue(results.get(4), results.get(4).startsWith("failed 500 "));
    }

    @Test
    public void beforeLoginEachCallFails() {
        server.setRedeemOpen(1);
        // Before startGame the SDK is not initialized, and requestGameData fails synchronously,
        // with no wait needed.
        QdSdk.getInstance().requestGameData(requestCallback());
        assertEquals("[failed sdk not initialized]", results.toString());
        results.clear();
        // Started but not logged in: each call below reports at once, so the list holds the
        // results in call order.
        startGame();
        QdSdk.getInstance().getParams(paramsCallback());
        QdSdk.getInstance().uploadGameData("data", "1", uploadCallback());
        QdSdk.getInstance().requestGameData(requestCallback());
        QdSdk.getInstance().deleteGameData(deleteCallback());
        QdSdk.getInstance().redeemCodeSwitch(switchCallback());
        QdSdk.getInstance().useRedeemCode("GIFT", redeemCallback());
        // The switch reports 0 even though the server was set to 1, and the redeem failure carries
        // code -2.
        assertEquals("[failed user not login, failed user not login, failed user not login, "
                + "failed user not login, open 0, failed -2 user not login]", results.toString());
    }

    private LeyoParamsCallback paramsCallback() {
        return new LeyoParamsCallback() {
            @Override
            public void onSuccess(LeyoConfigs configs) {
                results.add(configs.getParam() + " " + configs.getInformation() + " " + configs.getQQ() + " " + configs.getEmail());
            }

            @Override
            public void onFailed(String msg) {
                results.add("failed " + msg);
            }
        };
    }

    private LeyoGameServerDataUploadCallback uploadCallback() {
        return new LeyoGameServerDataUploadCallback() {
            @Override
            public void onSuccess(LeyoUploadDataBean dataBean) {
                results.add("uploaded");
            }

            @Override
            public void onFailed(String msg) {
                results.add("failed " + msg);
            }
        };
    }

    private LeyoGameServerDataRequestCallback requestCallback() {
        return new LeyoGameServerDataRequestCallback() {
            @Override
            public void onSuccess(LeyoRequestDataBean dataBean) {
                // Data, version and last time are joined by spaces; the save test's expected
                // string follows this format.
                results.add(dataBean.getGameData() + " " + dataBean.getVer() + " " + dataBean.getLastTime());
            }

            @Override
            public void onFailed(String msg) {
                results.add("failed " + msg);
            }
        };
    }

    private LeyoGameServerDataDeleteCallback deleteCallback() {
        return new LeyoGameServerDataDeleteCallback() {
            @Override
            public void onSuccess() {
                results.add("deleted");
            }

            @Override
            public void onFailed(String msg) {
                results.add("failed " + msg);
            }
        };
    }

    private LeyoRedeemCodeSwitchCallback switchCallback() {
        // The switch callback has a single method, so a lambda records "open" and the state.
        return state -> results.add("open " + state);
    }

    private LeyoRedeemCodeCallback redeemCallback() {
        return new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(String mailMsg) {
                results.add(mailMsg);
            }

            @Override
            public void onFailed(String code, String msg) {
                results.add("failed " + code + " " + msg);
            }
        };
    }
}
