/*
 * Sends the SDK's payment requests to the game server: creating an order, verifying a store
 * purchase, consuming it, querying the user's orders and reporting a failed one. Each request
 * method first checks that the SDK is initialized and a user is logged in. It then builds a JSON
 * body, encrypts it with a fresh key, nonce and timestamp through ApiCrypto, and posts it with
 * NetManager. Replies arrive in an anonymous callback that checks the status, verifies the
 * signature with the same key, decrypts the payload and forwards the result or an error to the
 * caller. Purchases can also be kept in a preferences-backed JSON array, so checkLocalOrders can
 * re-verify them later and remove the ones the server accepts.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.net.ApiCrypto;
import com.vellalia.sdk.abroad.config.LeyoGameServerUrl;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.utils.Prefs;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServerPurchase {

    /**
     * Created lazily by the first getInstance call and then reused, so every caller works through
     * this one instance.
     */
    private static GameServerPurchase instance;

    /**
     * Returns the shared instance, constructing it only while the field is still null.
     */
    public static GameServerPurchase getInstance() {
        if (instance == null) {
            synchronized (GameServerPurchase.class) {
                instance = new GameServerPurchase();
            }
        }

        return instance;
    }

    /**
     * Creates a server order for productId and passes the server's order_id to
     * onSuccess. Failures go to onFailed.
     */
    public void createOrder(String productId, double price, LeyoCreateOrderCallback callback) {

        // Both guards run before anything is built or sent. If either fails, the caller gets
        // onFailed with a fixed message and no request is made.
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            createOrderFailed("sdk not initialized", callback);
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            createOrderFailed("user not login", callback);
            return;
        }


        try {

            // The Activity is used twice: it supplies the package name sent in the body, and it is
            // the context NetManager is obtained with.
            final Activity activity = LeyoGameSDK.getInstance().getActivity();
            final JSONObject param = new JSONObject();
            param.put("uid", LeyoGameServerLogin.getInstance().getUid());
            param.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            // The price is sent as given, with no range check here, under the fixed currency code
            // USD and pay_type 3.
            param.put("amount", price);
            param.put("amount_code", "USD");
            param.put("product_id", productId);
            param.put("pay_type", 3);
            param.put("package", activity.getPackageName());

            // Each request uses a fresh nonce and key; the body is encrypted and the headers carry the signature
            String nonce = ApiCrypto.randomString(16);
            // Whole seconds: integer division drops the milliseconds, so 12345678 ms becomes
            // 12345. The same value goes into both the signature and the headers.
            long currentTimeStamp = System.currentTimeMillis() / 1000;

            // keyStr and signStr are final because the response callback reuses them. checkSign
            // needs the same key, and decrypt needs both values, so each reply can only be read
            // with the values generated for its own request.
            final String keyStr = ApiCrypto.generateKey();
            final String signStr = ApiCrypto.createSign(keyStr, nonce, currentTimeStamp);
            // The first argument names the action carried in the headers, and each request method
            // passes its own name. The header value and the URL path need not match: consumeOrder
            // sends "consume" to /cost.
            HashMap requestHeaders = ApiCrypto.buildHeaders("createOrder", signStr, keyStr, nonce,
                    currentTimeStamp);
            String jsonString = param.toString();
            final String encryptedData = ApiCrypto.encrypt(jsonString, signStr, keyStr);
            // The post is asynchronous, so createOrder returns before either callback method runs.
            // The caller's callback is reached only from these handlers or from the guards above.
            NetManager.getInstance(activity).doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.payment/createOrder", encryptedData, requestHeaders, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String data) {
                    handleCreateOrderResponse(data);
                }

                @Override
                public void onReqFailed(String msg) {
                    Logger.error("LeyoGameServerPurchase createOrder\n" + msg);
                    createOrderFailed(msg, callback);
                }

                // A reply is successful only when status is 200 and the signature checks out; only
                // then is the payload decrypted and order_id passed to onSuccess. A non-200 status
                // forwards the server's message field. Any parse error or missing field lands in
                // the catch and becomes onFailed with the exception message.
                public void handleCreateOrderResponse(String response) {

                    try {
                        JSONObject json = new JSONObject(response);
                        // getInt throws when status is absent or not numeric, which sends the
                        // reply to the catch below rather than to either branch.
                        int status = json.getInt("status");
                        if (status == 200) {

                            if (ApiCrypto.checkSign(json, keyStr)) {
                                String jsonStr = ApiCrypto.decrypt(json, signStr, keyStr);
                                Logger.debug("LeyoGameServerPurchase createOrder decrypt\n" + jsonStr);
                                JSONObject data = new JSONObject(jsonStr);
                                // order_id is required. If it is absent, getString throws and the
                                // catch below reports the failure.
                                String orderId = data.getString("order_id");
                                if (callback != null)
                                    callback.onSuccess(orderId);
                            } else {
                                // A 200 reply whose signature does not verify is treated as a
                                // failure and is never decrypted.
                                createOrderFailed("check sign fail", callback);
                            }
                        } else {
                            // message is read only on this error path, so a successful reply does
                            // not have to carry it.
                            String message = json.getString("message");
                            createOrderFailed(message, callback);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        createOrderFailed(e.getMessage(), callback);
                    }

                }
            });


        } catch (Exception e) {
            // Exceptions thrown while the body is built, signed or encrypted end here, before any
            // request is posted.
            e.printStackTrace();

        }


    }

    /**
     * Appends one record holding product_id, order_id, original_json and signature to the array
     * stored under the preferences key, and starts a new array when the stored string is empty.
     * Duplicates are not checked, so saving the same purchase twice stores two records.
     * deleteLocalOrders rebuilds records with these same four fields in this order.
     */
    public void saveLocalOrders(String productId, String orderId, String originalJson, String signature) {
        try {
            JSONArray localOrders;
            JSONObject newOrders = new JSONObject();
            newOrders.put("product_id", productId);
            newOrders.put("order_id", orderId);
            newOrders.put("original_json", originalJson);
            newOrders.put("signature", signature);

            // This is a read-modify-write of the whole array. The full list is parsed, extended
            // and written back on every call.
            String localOrderJson = Prefs.getString(LeyoGameSDK.getInstance().getActivity(), "leyo_and_local_orders");
            if (!TextUtils.isEmpty(localOrderJson)) {
                // If the stored text is not a valid JSON array, the constructor throws, the catch
                // logs it and the new record is not saved.
                localOrders = new JSONArray(localOrderJson);
            } else {
                localOrders = new JSONArray();
            }

            localOrders.put(newOrders);

            Prefs.putString(LeyoGameSDK.getInstance().getActivity(), "leyo_and_local_orders", localOrders.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("saveLocalOrders Exception:" + e.getMessage());

        }
    }

    /**
     * Funnels every createOrder failure to onFailed and does nothing when no callback was given.
     */
    private void createOrderFailed(String message, LeyoCreateOrderCallback callback) {


        if (callback != null)
            callback.onFailed(message);
    }

    /**
     * Asks the server to check a store purchase, sending its raw data and signature. It uses the
     * same guard, encryption and reply checks as createOrder, but reports through onVerifySuccess
     * or onVerifyFailed.
     */
    public void verifyOrder(final String productId, final String orderId, String dataJson, String signature, final LeyoVerifyOrderCallback callback) {

        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            verifyOrderFailed("sdk not initialized", callback);
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            verifyOrderFailed("user not login", callback);
            return;
        }


        try {
            final JSONObject param = new JSONObject();

            param.put("uid", LeyoGameServerLogin.getInstance().getUid());
            param.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            // dataJson and signature are passed through untouched as data_json and sign, for the
            // server to check against the store.
            param.put("data_json", dataJson);
            param.put("order_id", orderId);
            param.put("sign", signature);

            String nonce = ApiCrypto.randomString(16);
            long currentTimeStamp = System.currentTimeMillis() / 1000;

            final String keyStr = ApiCrypto.generateKey();
            final String signStr = ApiCrypto.createSign(keyStr, nonce, currentTimeStamp);
            HashMap requestHeaders = ApiCrypto.buildHeaders("verifyOrder", signStr, keyStr, nonce,
                    currentTimeStamp);
            String jsonString = param.toString();
            final String encryptedData = ApiCrypto.encrypt(jsonString, signStr, keyStr);

            // Unlike createOrder, this obtains NetManager with the Activity straight from the SDK
            // singleton; the request flow is otherwise the same.
            NetManager.getInstance(LeyoGameSDK.getInstance().getActivity()).doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.payment/verifyOrder", encryptedData, requestHeaders, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String data) {
                    handleVerifyOrderResponse(data);
                }

                @Override
                public void onReqFailed(String msg) {
                    Logger.error("LeyoGameServerPurchase verifyOrder\n" + msg);
                    verifyOrderFailed(msg, callback);
                }

                public void handleVerifyOrderResponse(String response) {

                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        // message is required in every reply here, including status 200. Without
                        // it, getString throws and the catch reports onVerifyFailed.
                        String message = json.getString("message");
                        if (status == 200) {

                            if (ApiCrypto.checkSign(json, keyStr)) {
                                String jsondata = ApiCrypto.decrypt(json, signStr, keyStr);

                                Logger.debug("LeyoGameServerPurchase verifyOrder decrypt\n" + jsondata);
                                JSONObject data = new JSONObject(jsondata);
                                // The decrypted state decides the outcome. A state of 1 means the
                                // server accepted the purchase, and the caller gets the server's
                                // order_id and pay_amount, with is_test turned into a boolean (1
                                // gives true, anything else false). Any other state reports "order
                                // check sign fail".
                                int state = data.getInt("state");
                                if (state == 1) {
                                    String orderId = data.getString("order_id");
                                    double pay_amount = data.getDouble("pay_amount");
                                    int is_test = data.getInt("is_test");
                                    if (callback != null)
                                        callback.onVerifySuccess(productId, orderId, pay_amount, is_test == 1);
                                } else {
                                    verifyOrderFailed("order check sign fail", callback);
                                }

                            } else {
                                verifyOrderFailed("check sign fail", callback);
                            }

                        } else {
                            verifyOrderFailed(message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("LeyoGameServerPurchase verifyOrder\n" + e.getMessage());
                        verifyOrderFailed(e.getMessage(), callback);
                    }


                }
            });


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Funnels every verifyOrder failure to onVerifyFailed and does nothing when no callback was
     * given.
     */
    private void verifyOrderFailed(String message, LeyoVerifyOrderCallback callback) {

        if (callback != null)
            callback.onVerifyFailed(message);
    }

    /**
     * Tells the server the order has been used. It takes no callback: guard failures and request
     * failures are only logged, and a reply is only written to the debug log.
     */
    public void consumeOrder(String orderId) {

        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            return;
        }


        try {
            JSONObject param = new JSONObject();
            param.put("uid", LeyoGameServerLogin.getInstance().getUid());
            param.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            // The body carries just the user identifiers and the order id; no product or amount is
            // sent.
            param.put("order_id", orderId);

            String nonce = ApiCrypto.randomString(16);
            long currentTimeStamp = System.currentTimeMillis() / 1000;

            final String keyStr = ApiCrypto.generateKey();
            final String signStr = ApiCrypto.createSign(keyStr, nonce, currentTimeStamp);
            HashMap requestHeaders = ApiCrypto.buildHeaders("consume", signStr, keyStr, nonce,
                    currentTimeStamp);
            String jsonString = param.toString();
            final String encryptedData = ApiCrypto.encrypt(jsonString, signStr, keyStr);
            // The path is /cost even though the header action is "consume".
            NetManager.getInstance(LeyoGameSDK.getInstance().getActivity()).doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.payment/cost", encryptedData, requestHeaders, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String data) {
                    handleConsumeOrderResponse(data);
                }

                @Override
                public void onReqFailed(String msg) {
                    Logger.error("LeyoGameServerPurchase consume\n" + msg);
                }

                public void handleConsumeOrderResponse(String response) {


                    Logger.debug("LeyoGameServerPurchase consume\n" + response);

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's orders from the server. If a guard fails, it returns without calling the
     * callback.
     */
    public void queryOrder(final LeyoQueryOrderCallback callback) {

        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            return;
        }


        try {
            JSONObject param = new JSONObject();
            param.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // Only the user identifiers are sent, so the server chooses which orders to return.
            param.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));


            String nonce = ApiCrypto.randomString(16);
            long currentTimeStamp = System.currentTimeMillis() / 1000;

            final String keyStr = ApiCrypto.generateKey();
            final String signStr = ApiCrypto.createSign(keyStr, nonce, currentTimeStamp);
            HashMap requestHeaders = ApiCrypto.buildHeaders("queryOrder", signStr, keyStr, nonce,
                    currentTimeStamp);
            String jsonString = param.toString();
            final String encryptedData = ApiCrypto.encrypt(jsonString, signStr, keyStr);
            NetManager.getInstance(LeyoGameSDK.getInstance().getActivity()).doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.payment/queryOrder", encryptedData, requestHeaders, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String data) {
                    handleQueryOrderResponse(data);
                }

                @Override
                public void onReqFailed(String msg) {
                    Logger.error("LeyoGameServerPurchase queryOrder\n" + msg);
                }

                public void handleQueryOrderResponse(String response) {


                    Logger.debug("LeyoGameServerPurchase queryOrder\n" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        if (status == 200) {
                            if (ApiCrypto.checkSign(json, keyStr)) {
                                String jsonStr = ApiCrypto.decrypt(json, signStr, keyStr);
                                Logger.debug("LeyoGameServerPurchase queryOrder decrypt\n" + jsonStr);
                                // The decrypted payload must be a JSON array; anything else throws
                                // into the catch.
                                JSONArray orders = new JSONArray(jsonStr);
                                // onResult runs only for a 200 reply with a valid signature and at
                                // least one order. The array is wrapped as {"data": [...]}, so a
                                // decrypted [{"order_id":"a"}] is delivered as
                                // {"data":[{"order_id":"a"}]}.
                                if (orders.length() > 0) {

                                    JSONObject result = new JSONObject();
                                    result.put("data", orders);
                                    if (callback != null)
                                        callback.onResult(result.toString());

                                }

                            }


                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("LeyoGameServerPurchase queryOrder\n" + e.getMessage());

                    }


                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed purchase to the server, with a status string and message chosen by the
     * caller. Only user_id is sent, not uid, and the reply is only logged.
     */
    public void failOrder(String status, String orderId, String failMessage) {


        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            return;
        }


        try {
            JSONObject param = new JSONObject();
            // status here is the caller's string, not the numeric status field of a server reply.
            param.put("status", status);
            param.put("order_id", orderId);
            param.put("fail_msg", failMessage);

            param.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            param.put("order_id", orderId);


            String nonce = ApiCrypto.randomString(16);
            long currentTimeStamp = System.currentTimeMillis() / 1000;

            final String keyStr = ApiCrypto.generateKey();
            final String signStr = ApiCrypto.createSign(keyStr, nonce, currentTimeStamp);
            HashMap requestHeaders = ApiCrypto.buildHeaders("failOrderEvent", signStr, keyStr, nonce,
                    currentTimeStamp);
            String jsonString = param.toString();
            final String encryptedData = ApiCrypto.encrypt(jsonString, signStr, keyStr);
            NetManager.getInstance(LeyoGameSDK.getInstance().getActivity()).doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.payment/failOrder", encryptedData, requestHeaders, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String data) {
                    handleFailOrderResponse(data);
                }

                @Override
                public void onReqFailed(String msg) {
                    Logger.error("LeyoGameServerPurchase failOrderEvent\n" + msg);
                }

                public void handleFailOrderResponse(String response) {


                    Logger.debug("LeyoGameServerPurchase failOrderEvent\n" + response);


                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Re-verifies orders that were saved locally and deletes each one once the server accepts it
    public void checkLocalOrders() {
        // The whole stored array is read once up front. Records saved while verification is still
        // running are not part of this pass.
        String localOrderJson = Prefs.getString(LeyoGameSDK.getInstance().getActivity(), "leyo_and_local_orders");
        try {
            JSONArray localOrders;
            if (!TextUtils.isEmpty(localOrderJson)) {
                localOrders = new JSONArray(localOrderJson);
                if (localOrders.length() > 0) {

                    // Each record starts its own asynchronous verifyOrder, and the loop does not
                    // wait for it. Replies can therefore come back in any order, and deletions
                    // happen one callback at a time.
                    for (int i = 0; i < localOrders.length(); i++) {
                        JSONObject jsonObject = localOrders.getJSONObject(i);
                        // A record missing any of the four fields makes getString throw. The catch
                        // then ends the loop, so later records are not verified on this call.
                        final String productId = jsonObject.getString("product_id");
                        final String orderId = jsonObject.getString("order_id");
                        final String originalJson = jsonObject.getString("original_json");
                        final String signature = jsonObject.getString("signature");

                        GameServerPurchase.getInstance().verifyOrder(productId, orderId, originalJson, signature, new LeyoVerifyOrderCallback() {
                            @Override
                            public void onVerifySuccess(final String productId, String orderId, double payAmount, boolean isTest) {
                                Logger.debug("checkLocalOrders onVerifySuccess");
                                // Deletes using the stored originalJson and signature together
                                // with the productId and orderId handed back by onVerifySuccess.
                                // Because that orderId comes from the server, the stored record
                                // matches only if the server returns the same order_id it was
                                // sent.
                                deleteLocalOrders(productId, orderId, originalJson, signature);
                            }

                            @Override
                            public void onVerifyFailed(String message) {
                                // A record that fails verification stays stored and is tried again
                                // the next time checkLocalOrders runs.
                                Logger.error("checkLocalOrders onVerifyFailed: " + message);
                            }
                        });

                    }
                } else {
                    Logger.info("checkLocalOrders: no local orders");
                }

            } else {
                Logger.info("checkLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("checkLocalOrders Exception:" + e.getMessage());

        }
    }

    /**
     * Rebuilds a record from the four values and removes stored entries whose JSON text equals it
     * exactly. The fields are put in the same order saveLocalOrders uses, so that the two records
     * serialize to the same text.
     */
    public void deleteLocalOrders(String productId, String orderId, String originalJson, String signature) {
        String localOrderJson = Prefs.getString(LeyoGameSDK.getInstance().getActivity(), "leyo_and_local_orders");
        Logger.debug("deleteLocalOrders: local orders before: " + localOrderJson);

        try {
            // An empty stored string makes the JSONArray constructor throw, and the catch logs it.
            JSONArray localOrders = new JSONArray(localOrderJson);
            if (localOrders.length() > 0) {
                JSONObject newOrder = new JSONObject();
                newOrder.put("product_id", productId);
                newOrder.put("order_id", orderId);
                newOrder.put("original_json", originalJson);
                newOrder.put("signature", signature);

                for (int i = 0; i < localOrders.length(); i++) {
                    JSONObject jsonObject = localOrders.getJSONObject(i);
                    // The match is on the whole serialized text, so a difference in any field,
                    // even in original_json alone, leaves the record in place.
                    if (jsonObject.toString().equals(newOrder.toString())) {
                        localOrders.remove(i);
                        // Preferences are rewritten right after each removal rather than once
                        // after the loop.
                        Prefs.putString(LeyoGameSDK.getInstance().getActivity(), "leyo_and_local_orders", localOrders.toString());
                        Logger.debug("deleteLocalOrders: local orders delete after: " + Prefs.getString(LeyoGameSDK.getInstance().getActivity(), "leyo_and_local_orders"));
                    }
                }
            } else {
                Logger.info("deleteLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("deleteLocalOrders Exception:" + e.getMessage());
        }
    }

}
