/*
 * Sends encrypted, signed requests to the game server to redeem a code and to ask whether
 * redeeming is open, and reports results through caller callbacks. Both public methods first
 * require an initialized SDK and a logged-in user. They then build a JSON body with the user's uid
 * and user id, sign it with a fresh nonce, a timestamp in seconds and a generated key, encrypt it
 * and post it through NetManager. Only a status 200 response whose signature checks out is
 * decrypted, using the same sign and key. redeemCode reports failures as string codes, while
 * queryRedeemCodeSwitch reports its failure paths as a state of 0.
 */
package com.vellalia.sdk.abroad.redeem;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.net.ApiCrypto;
import com.vellalia.sdk.abroad.config.LeyoGameServerUrl;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemCodeManager {

    private static RedeemCodeManager instance;

    public static RedeemCodeManager getInstance() {
        if (instance == null) {
            synchronized (RedeemCodeManager.class) {
                instance = new RedeemCodeManager();
            }
        }
        return instance;
    }


    /**
     * Redeems code cd for the current user. Success passes the response "content" array as a JSON
     * string. Failure codes are "-1" (not initialized), "-2" (not logged in), "-3" (bad response
     * signature), the server status, or "500" (transport error or unreadable response).
     */
    public void redeemCode(String cd, LeyoRedeemCodeCallback callback) {
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            notifyFailed("-1", "sdk not initialized",callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            notifyFailed("-2", "user not login",callback);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // uid and user_id come from the login state, and user_id is looked up with the SDK's
            // activity.
            body.put("uid", LeyoGameServerLogin.getInstance().getUid());
            body.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            body.put("code", cd);
            // sign the request and encrypt the body before sending
            String nonce = ApiCrypto.randomString(16);
            // The timestamp is in seconds, found by integer division: 12345678 ms becomes 12345.
            long ts = System.currentTimeMillis() / 1000;
            String key = ApiCrypto.generateKey();
            // This sign and key are reused for the headers, for body encryption and for
            // decrypting the response, so all must come from this one request.
            String sign = ApiCrypto.createSign(key, nonce, ts);
            HashMap<String, String> headers = ApiCrypto.buildHeaders("useRedeemCode", sign, key, nonce, ts);
            String data = ApiCrypto.encrypt(body.toString(), sign, key);
            // The encrypted string is the posted body. Results arrive only through this callback,
            // never as a return value.
            NetManager.getInstance(LeyoGameSDK.getInstance().getActivity()).doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.Code/sub", data, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String result) {
                    handleRedeemResponse(result);
                }



                // Decryption happens only on status 200 with a valid signature. A parse or decrypt
                // exception is reported as "500".
                public void handleRedeemResponse(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int status = json.getInt("status");
                        if (status == 200) {
                            if (ApiCrypto.checkSign(json, key)) {
                                String content = ApiCrypto.decrypt(json, sign, key);
                                Logger.debug("LeyoGameServerRedeemCode useRedeemCode decrypt\n" + content);
                                // The decrypted body must hold a "content" array, which is passed
                                // back re-serialized with toString. A missing or non-array field
                                // throws into the catch and reports "500".
                                JSONArray data = new JSONObject(content).getJSONArray("content");
                                if(callback != null){
                                    callback.onSuccess(data.toString());
                                }
                            } else {
                                notifyFailed("-3", "check sign fail",callback);
                            }
                        } else {
                            // A non-200 response needs a "message" field. Without it getString
                            // throws into the catch below.
                            String message = json.getString("message");
                            notifyFailed(String.valueOf(status), message,callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // e.getMessage() is passed as is, so the message can be null.
                        notifyFailed("500", e.getMessage(), callback);
                    }
                }



                @Override
                public void onReqFailed(String error) {
                    Logger.error("LeyoGameServerRedeemCode useRedeemCode\n" + error);
                    // Transport failures share code "500" with parse errors but carry the
                    // transport's error text.
                    notifyFailed("500",error,callback);
                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Single null check used by every failure report in redeemCode.
     */
    private void notifyFailed(String code, String msg,LeyoRedeemCodeCallback cb){
        if(cb != null){
            cb.onFailed(code,msg);
        }
    }

    /**
     * Reports the server's is_open value through onResult, or 0 when init, login, the response
     * status, the signature check or parsing fails.
     */
    public void queryRedeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            notifySwitchResult(0,callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            notifySwitchResult(0,callback);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("uid", LeyoGameServerLogin.getInstance().getUid());
            body.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            // sign the request and encrypt the body before sending
            String nonce = ApiCrypto.randomString(16);
            long ts = System.currentTimeMillis() / 1000;
            String key = ApiCrypto.generateKey();
            String sign = ApiCrypto.createSign(key, nonce, ts);
            HashMap<String, String> headers = ApiCrypto.buildHeaders("redeemCodeSwitch", sign, key, nonce, ts);
            String data = ApiCrypto.encrypt(body.toString(), sign, key);
            // Posts to the checkOpen path, and the response is handled only in this callback.
            NetManager.getInstance(LeyoGameSDK.getInstance().getActivity()).doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.Code/checkOpen", data, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String result) {
                    handleSwitchResponse(result);
                }



                public void handleSwitchResponse(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int status = json.getInt("status");
                        // A non-200 status gives 0 without reading any message field.
                        if (status == 200) {
                            if (ApiCrypto.checkSign(json, key)) {
                                String content = ApiCrypto.decrypt(json, sign, key);
                                Logger.debug("LeyoGameServerRedeemCode redeemCodeSwitch decrypt\n" + content);
                                // is_open is passed through unchanged, so any integer the server
                                // sends reaches the callback. A missing field throws and gives 0.
                                int is_open = new JSONObject(content).getInt("is_open");
                                notifySwitchResult(is_open,callback);
                            } else {
                                notifySwitchResult(0,callback);
                            }
                        } else {
                            notifySwitchResult(0,callback);
                        }
                    } catch (Exception e) {
                        // A parse or decrypt error reports 0, like the other failure paths.
                        e.printStackTrace();
                        notifySwitchResult(0, callback);
                    }
                }



                @Override
                public void onReqFailed(String error) {
                    Logger.error("LeyoGameServerRedeemCode redeemCodeSwitch\n" + error);
                    // Transport errors are only logged; the callback just receives 0.
                    notifySwitchResult(0,callback);
                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callers receive 0 both for failures and for a server is_open of 0, so they cannot tell the
     * two apart.
     */
    private void notifySwitchResult(int state, LeyoRedeemCodeSwitchCallback cb){
        if(cb != null){
            cb.onResult(state);
        }
    }



}
