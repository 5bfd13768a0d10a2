/*
 * Wraps the game server's payment endpoints: creating an order, verifying a store receipt, marking
 * an order consumed, listing orders and reporting a failed order. Each public method builds a JSON
 * body, posts it asynchronously through the shared NetManager with the headers from getHeaders,
 * and returns before any reply arrives. createOrder, verifyOrder and queryOrder parse the reply
 * envelope and treat only status 200 as success, passing the server's message or the exception
 * text to the callback otherwise. consume and failOrderEvent take no callback and only log the
 * outcome, and the class keeps no state apart from its shared instance.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeyoGameServerPurchase {

    /**
     * The one shared instance, left null until the first getInstance call creates it.
     */
    private static LeyoGameServerPurchase instance;

    /**
     * Returns the shared instance, creating it inside a class-level lock on the first call;
     * callers never construct this class themselves.
     */
    public static LeyoGameServerPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerPurchase.class) {
                instance = new LeyoGameServerPurchase();
            }
        }
        return instance;
    }

    /**
     * 创建订单
     *
     * @param activity
     * @param productId     商品ID
     * @param amount        商品金额
     * @param callback
     */
    public void createOrder(final Activity activity, String productId, double amount, final LeyoCreateOrderCallback callback) {
        // If any put throws, the stack trace is printed and the request is still sent with
        // whatever fields were added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            // The uid is read from the login singleton at call time, so it reflects whichever user
            // is logged in when the order is created.
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("amount", amount);
            jsonObject.put("amount_code", BasicInfoUtil.getCurrencyCode());
            jsonObject.put("product_id", productId);
            // pay_type is the fixed value 3 for every order sent from this method.
            jsonObject.put("pay_type", 3);
            jsonObject.put("package", activity.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post is asynchronous: this method returns at once, and the callback hears back only
        // through onReqSuccess or onReqFailed.
        NetManager.getInstance(activity).doPostWithJson("https://data.paysdk.example/api/v1.payment/createOrder",
                jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logI("LeyoGameServerPurchase createOrder\n" + result);
                        try {
                            JSONObject root = new JSONObject(result);
                            // A reply with any status other than 200 sends the server's "message"
                            // to onFailed; if that field is absent, getString throws and the catch
                            // reports the exception text instead.
                            if (root.getInt("status") == 200) {
                                JSONObject data = root.getJSONObject("data");
                                // For example, the reply {"status":200,"data":{"order_id":"A1"}}
                                // ends in onSuccess("A1").
                                String orderId = data.getString("order_id");
                                if (callback != null) {
                                    callback.onSuccess(orderId);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(root.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing data or order_id field lands here, so
                            // the callback still gets exactly one onFailed per request.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String errMsg) {
                        // Transport-level failures skip parsing and pass the network error text
                        // straight through.
                        LeyoLogUtil.logE("LeyoGameServerPurchase createOrder\n" + errMsg);
                        if (callback != null) {
                            callback.onFailed(errMsg);
                        }
                    }
                });
    }

    /**
     * 验证订单
     *
     * @param activity
     * @param productId     商品ID
     * @param orderId       orderId
     * @param dataJson      json
     * @param sign          sign
     * @param callback
     */
    public void verifyOrder(final Activity activity, final String productId, String orderId, String dataJson,
                            String sign, final LeyoVerifyOrderCallback callback) {
        // The store's receipt JSON and signature are forwarded unchanged, paired with the order id
        // they are claimed to belong to.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data_json", dataJson);
            jsonObject.put("order_id", orderId);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetManager.getInstance(activity).doPostWithJson("https://data.paysdk.example/api/v1.payment/verifyOrder",
                jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logI("LeyoGameServerPurchase verifyOrder\n" + result);
                        try {
                            JSONObject root = new JSONObject(result);
                            // Both status and message are read before branching, so a reply
                            // without "message" falls into the catch even when its status is 200.
                            int status = root.getInt("status");
                            String message = root.getString("message");
                            if (status == 200) {
                                JSONObject data = root.getJSONObject("data");
                                // Success needs two checks: envelope status 200 and data.state
                                // equal to 1. For example, status 200 with state 0 gives
                                // onVerifyFailed with the fixed text, not the server's message.
                                int state = data.getInt("state");
                                if (state == 1) {
                                    // The order id handed to onVerifySuccess is the one echoed
                                    // back in data, not the orderId argument, while productId is
                                    // the caller's own value.
                                    String orderId = data.getString("order_id");
                                    if (callback != null) {
                                        callback.onVerifySuccess(productId, orderId);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onVerifyFailed("订单验证失败");
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onVerifyFailed(message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder\n" + e.getMessage());
                            if (callback != null) {
                                callback.onVerifyFailed(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String errMsg) {
                        LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder\n" + errMsg);
                        if (callback != null) {
                            callback.onVerifyFailed(errMsg);
                        }
                    }
                });
    }

    /**
     * 消费订单
     *
     * @param activity
     * @param orderId   orderId
     */
    public void consume(Activity activity, String orderId) {
        // Fire-and-forget: the outcome is only logged, so callers have no way to learn whether the
        // server recorded the consumption.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetManager.getInstance(activity).doPostWithJson("https://data.paysdk.example/api/v1.payment/cost",
                jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logI("LeyoGameServerPurchase consume\n" + result);
                    }

                    @Override
                    public void onReqFailed(String errMsg) {
                        LeyoLogUtil.logE("LeyoGameServerPurchase consume\n" + errMsg);
                    }
                });
    }

    /**
     * 查询订单
     *
     * @param activity
     * @param callback
     */
    public void queryOrder(final Activity activity, final LeyoQueryOrderCallback callback) {
        // The body is an empty string, so the request carries only the headers and the token is
        // its only caller-specific input.
        NetManager.getInstance(activity).doPostWithJson("https://data.paysdk.example/api/v1.payment/queryOrder", "",
                getHeaders(activity), new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logI("LeyoGameServerPurchase queryOrder\n" + result);
                        try {
                            JSONObject root = new JSONObject(result);
                            if (root.getInt("status") == 200) {
                                JSONArray data = root.getJSONArray("data");
                                // onResult fires only for status 200 with a non-empty array. An
                                // empty array, any other status, a parse error or a network
                                // failure all end with no callback, so callers must not wait on
                                // one.
                                if (data.length() > 0) {
                                    // The array is re-wrapped as a string of the form
                                    // {"data":[...]} before being handed to the callback.
                                    JSONObject orderList = new JSONObject();
                                    orderList.put("data", data);
                                    if (callback != null) {
                                        callback.onResult(orderList.toString());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder\n" + e.getMessage());
                        }
                    }

                    @Override
                    public void onReqFailed(String errMsg) {
                        LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder\n" + errMsg);
                    }
                });
    }

    /**
     * 订单失败事件
     *
     * @param activity
     * @param status    status
     * @param orderId   orderId
     * @param failedMsg failedMsg
     */
    public void failOrderEvent(Activity activity, String status, String orderId, String failedMsg) {
        // status is sent as the caller's string as given, with no parsing or range check here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("order_id", orderId);
            jsonObject.put("fail_msg", failedMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetManager.getInstance(activity).doPostWithJson("https://data.paysdk.example/api/v1.payment/failOrder",
                jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logI("LeyoGameServerPurchase failOrderEvent\n" + result);
                    }

                    @Override
                    public void onReqFailed(String errMsg) {
                        LeyoLogUtil.logE("LeyoGameServerPurchase failOrderEvent\n" + errMsg);
                    }
                });
    }

    /**
     * Builds a fresh header map for each request, so a token or app id that changes between calls
     * is always read at send time.
     */
    private HashMap getHeaders(Activity activity) {
        HashMap<String, String> headers = new HashMap();
        headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        // The login token is looked up with the activity passed in, at the moment the request is
        // built.
        headers.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken(activity));
        return headers;
    }

}
