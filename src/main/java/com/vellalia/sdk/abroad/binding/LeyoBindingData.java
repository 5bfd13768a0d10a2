/*
 * Fetches, saves and deletes a player's stored game data, and reads its version, by sending
 * signed, encrypted requests and reporting the outcome through a callback. Each public method runs
 * the same steps in order. It checks that the SDK is initialized, that a user is logged in and
 * that the parameter is not null. It then builds a JSON body, derives a nonce, timestamp, key and
 * signature, builds the headers, encrypts the body and posts it asynchronously. A status-200 reply
 * is signature-checked against that request's key and decrypted with the same sign and key, except
 * in deleteData, which reads only the status. Every failure goes through one of two helpers, which
 * log it and pass it to the callback when there is one.
 */
package com.vellalia.sdk.abroad.binding;

import com.vellalia.sdk.abroad.core.SdkCore;

import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDataBean;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDeleteDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingRequestDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingUploadDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoGetGameDataVersionParam;
import com.vellalia.sdk.abroad.binding.callback.LeyoBindingDataCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoGetGameDataVersionCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import com.vellalia.sdk.abroad.net.HttpClient;
import com.vellalia.sdk.abroad.net.SignUtil;

import com.vellalia.sdk.abroad.login.LoginManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绑定数据
 *
 */
public class LeyoBindingData {

    /**
     * The three string constants are stored as bindingDataType on the success bean, so a caller
     * sharing one LeyoBindingDataCallback across operations can tell which operation succeeded.
     */
    public static class Param {
        /**
         * 区分游客和三方账号的类型
         */
        public static final int TOURIST = 1;
        public static final int THIRD = 2;

        /**
         * 请求游戏数据
         */
        public static final String REQUEST = "request_data";

        /**
         * 上传游戏数据
         */
        public static final String UPLOAD = "upload_data";

        /**
         * 删除游戏数据
         */
        public static final String DELETE = "delete_data";
    }

    /**
     * volatile makes a thread that sees a non-null instance also see it fully constructed, which
     * the unlocked first check in getInstance relies on.
     */
    private static volatile LeyoBindingData instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static LeyoBindingData getInstance() {
        if (null == instance) {
            synchronized (LeyoBindingData.class) {
                if (null == instance) {
                    instance = new LeyoBindingData();
                }
            }
        }
        return instance;
    }

    /**
     * 请求游戏数据
     */
    public void requestData(LeyoBindingRequestDataParam requestDataParam, final LeyoBindingDataCallback callback) {

        // The three guards run before any request is built, so a failing guard reports through the
        // callback at once and sends nothing.
        if (!SdkCore.getInstance().isInitialized()) {
            // Local failure codes: -1 not initialized, -2 not logged in, -101 null param, -3 bad
            // reply signature, 400 transport failure or unreadable reply; any other code is the
            // server status as text.
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }

        if (!LoginManager.getInstance().isLogin()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }

        if (requestDataParam == null) {
            bindDataFail("-101", "requestDataParam is null", callback);
            return;
        }

        try {
            //请求参数
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("uid", requestDataParam.uid);
            jsonParam.put("user_id", requestDataParam.userId);
            jsonParam.put("third_id", requestDataParam.thirdId);
            jsonParam.put("type", requestDataParam.type);
            // A fresh 16-character nonce and a second-resolution timestamp go into both the
            // signature and the headers for each call.
            String nonce = SignUtil.randomString(16);
            // Integer division drops the milliseconds: 1234567 ms becomes 1234 s.
            final long timestamp = System.currentTimeMillis() / 1000;
            // key and sign are final because the reply callback captures them, so the reply is
            // checked and decrypted with the same values that encrypted this request.
            final String key = SignUtil.getKey();
            final String sign = SignUtil.sign(key, nonce, timestamp);
            // The operation name passed here differs per method ("requestData", "uploadData",
            // "deleteData", "getGameDataVersion") and is folded into the headers with the
            // signature inputs.
            HashMap<String, String> map = SignUtil.buildHeaders("requestData", sign, key, nonce, timestamp);
            // Only the encrypted JSON text is posted as the body; the plain parameters never go
            // out unencrypted.
            String par = SignUtil.encrypt(jsonParam.toString(), sign, key);

            // The post is asynchronous, so requestData returns before either callback method runs.
            HttpClient.with(SdkCore.getInstance().getContext()).post("https://data.gamesvc.example/api/v2.Third/getFile", par, map, new HttpClient.Callback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    // If the reply is not JSON or lacks a field read here, the exception is
                    // reported as a 400 failure.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws if status is missing or not numeric, which the catch below
                        // turns into a 400 failure.
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // The signature is checked before decrypting, so a reply that fails it
                            // is reported as -3 and its payload is never parsed.
                            if (SignUtil.checkSign(jsonObject, key)) {
                                final String decrypt = SignUtil.decrypt(jsonObject, sign, key);
                                LeyoLogUtil.logI("LeyoBindingData requestGameData decrypt\n" + decrypt);
                                // The decrypted text must itself be JSON holding data, ver and
                                // last_time; if any is missing, getString or getLong throws and
                                // the result is a 400 failure.
                                JSONObject jsonData = new JSONObject(decrypt);
                                String data = jsonData.getString("data");
                                String ver = jsonData.getString("ver");
                                long lastTime = jsonData.getLong("last_time");
                                // With a null callback the reply is still parsed and logged, but
                                // no result is delivered.
                                if (callback != null) {
                                    LeyoBindingDataBean leyoBindingDataBean = new LeyoBindingDataBean();
                                    // REQUEST is the only operation that fills gameData and
                                    // overwrites the bean's default version with the server's ver.
                                    leyoBindingDataBean.setBindingDataType(Param.REQUEST);
                                    leyoBindingDataBean.setGameData(data);
                                    leyoBindingDataBean.setVer(ver);
                                    leyoBindingDataBean.setLastTime(lastTime);
                                    callback.onSuccess(leyoBindingDataBean);
                                }
                            } else {
                                bindDataFail("-3", "check sign fail", callback);
                            }
                        } else {
                            // A non-200 reply must still carry message. For example, status 403
                            // with a message is reported as code "403" with that text, while a
                            // missing message throws and becomes a 400 failure.
                            String errMsg = jsonObject.getString("message");
                            bindDataFail(String.valueOf(status), errMsg, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // e.getMessage() can be null for some exceptions, so the failure message
                        // may be null.
                        bindDataFail("400", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logE("LeyoBindingData requestGameData onReqFailed\n" + errMsg);
                    // Transport failures get the same code 400 as an unreadable reply, so the two
                    // can be told apart only by the message text.
                    bindDataFail("400", errMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传游戏数据
     */
    public void uploadData(LeyoBindingUploadDataParam uploadDataParam, final LeyoBindingDataCallback callback) {
        // uploadData repeats requestData's guard order and codes; only the body fields, the
        // operation name and the parsed reply fields differ.
        if (!SdkCore.getInstance().isInitialized()) {
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }

        if (!LoginManager.getInstance().isLogin()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }

        if (uploadDataParam == null) {
            bindDataFail("-101", "uploadDataParam is null", callback);
            return;
        }

        try {
            //请求参数
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("uid", uploadDataParam.uid);
            jsonParam.put("user_id", uploadDataParam.userId);
            // When the Builder setters are not called, gameData arrives as "" and ver as the SDK
            // version, because those are the Builder's defaults.
            jsonParam.put("data", uploadDataParam.gameData);
            jsonParam.put("ver", uploadDataParam.ver);
            String nonce = SignUtil.randomString(16);
            final long timestamp = System.currentTimeMillis() / 1000;
            final String key = SignUtil.getKey();
            final String sign = SignUtil.sign(key, nonce, timestamp);
            HashMap<String, String> map = SignUtil.buildHeaders("uploadData", sign, key, nonce, timestamp);
            String par = SignUtil.encrypt(jsonParam.toString(), sign, key);

            HttpClient.with(SdkCore.getInstance().getContext()).post("https://data.gamesvc.example/api/v2.Third/saveFile", par, map, new HttpClient.Callback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            if (SignUtil.checkSign(jsonObject, key)) {
                                final String decrypt = SignUtil.decrypt(jsonObject, sign, key);
                                LeyoLogUtil.logI("LeyoBindingData uploadGameData decrypt\n" + decrypt);
                                JSONObject jsonData = new JSONObject(decrypt);
                                // The upload reply yields only last_time; the bean's ver keeps the
                                // SDK version it was constructed with.
                                long lastTime = jsonData.getLong("last_time");
                                if (callback != null) {
                                    LeyoBindingDataBean leyoBindingDataBean = new LeyoBindingDataBean();
                                    leyoBindingDataBean.setBindingDataType(Param.UPLOAD);
                                    leyoBindingDataBean.setLastTime(lastTime);
                                    callback.onSuccess(leyoBindingDataBean);
                                }
                            } else {
                                bindDataFail("-3", "check sign fail", callback);
                            }
                        } else {
                            String errMsg = jsonObject.getString("message");
                            bindDataFail(String.valueOf(status), errMsg, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindDataFail("400", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logE("LeyoBindingData uploadGameData onReqFailed\n" + errMsg);
                    bindDataFail("400", errMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除游戏数据
     */
    public void deleteData(LeyoBindingDeleteDataParam deleteDataParam, final LeyoBindingDataCallback callback) {
        if (!SdkCore.getInstance().isInitialized()) {
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }

        if (!LoginManager.getInstance().isLogin()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }

        if (deleteDataParam == null) {
            bindDataFail("-101", "deleteDataParam is null", callback);
            return;
        }

        try {
            //请求参数
            JSONObject jsonParam = new JSONObject();
            // The delete body carries only the two account ids, with no third_id or type.
            jsonParam.put("uid", deleteDataParam.uid);
            jsonParam.put("user_id", deleteDataParam.userId);
            String nonce = SignUtil.randomString(16);
            final long timestamp = System.currentTimeMillis() / 1000;
            final String key = SignUtil.getKey();
            final String sign = SignUtil.sign(key, nonce, timestamp);
            HashMap<String, String> map = SignUtil.buildHeaders("deleteData", sign, key, nonce, timestamp);
            String par = SignUtil.encrypt(jsonParam.toString(), sign, key);

            // The delete call is signed and encrypted like the others, but its reply handling
            // below skips the signature check and decryption.
            HttpClient.with(SdkCore.getInstance().getContext()).post("https://data.gamesvc.example/api/v2.Third/logout", par, map, new HttpClient.Callback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // Here status 200 alone counts as success, and the success bean carries
                        // only the DELETE type, with lastTime left at 0.
                        if (status == 200) {
                            if (callback != null) {
                                LeyoBindingDataBean leyoBindingDataBean = new LeyoBindingDataBean();
                                leyoBindingDataBean.setBindingDataType(Param.DELETE);
                                callback.onSuccess(leyoBindingDataBean);
                            }
                        } else {
                            String errMsg = jsonObject.getString("message");
                            bindDataFail(String.valueOf(status), errMsg, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindDataFail("400", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logE("LeyoBindingData deleteGameData onReqFailed\n" + errMsg);
                    bindDataFail("400", errMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 获取游戏数据版本
     */
    public void getGameDataVersion(LeyoGetGameDataVersionParam getGameDataVersionParam, final LeyoGetGameDataVersionCallback callback) {
        // This method's failures carry only a message, with no code. Not initialized, not logged
        // in, null parameter, bad signature, server error and transport failure can be told apart
        // only by their text.
        if (!SdkCore.getInstance().isInitialized()) {
            getGameDataVersionFail("sdk not initialized", callback);
            return;
        }

        if (!LoginManager.getInstance().isLogin()) {
            getGameDataVersionFail("user not login", callback);
            return;
        }

        if (getGameDataVersionParam == null) {
            getGameDataVersionFail("getGameDataVersionParam is null", callback);
            return;
        }

        try {
            //请求参数
            JSONObject jsonParam = new JSONObject();
            // The body matches requestData's fields (uid, user_id, third_id, type), but it is
            // posted to the version endpoint and the reply yields only ver.
            jsonParam.put("uid", getGameDataVersionParam.uid);
            jsonParam.put("user_id", getGameDataVersionParam.userId);
            jsonParam.put("third_id", getGameDataVersionParam.thirdId);
            jsonParam.put("type", getGameDataVersionParam.type);
            String nonce = SignUtil.randomString(16);
            final long timestamp = System.currentTimeMillis() / 1000;
            final String key = SignUtil.getKey();
            final String sign = SignUtil.sign(key, nonce, timestamp);
            HashMap<String, String> map = SignUtil.buildHeaders("getGameDataVersion", sign, key, nonce, timestamp);
            String par = SignUtil.encrypt(jsonParam.toString(), sign, key);

            HttpClient.with(SdkCore.getInstance().getContext()).post("https://data.gamesvc.example/api/v2.Third/getVersion", par, map, new HttpClient.Callback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            if (SignUtil.checkSign(jsonObject, key)) {
                                final String decrypt = SignUtil.decrypt(jsonObject, sign, key);
                                LeyoLogUtil.logI("LeyoBindingData getGameDataVersion decrypt\n" + decrypt);
                                JSONObject jsonData = new JSONObject(decrypt);
                                String ver = jsonData.getString("ver");
                                if (callback != null) {
                                    // Success passes the bare version string rather than a bean.
                                    callback.onSuccess(ver);
                                }
                            } else {
                                getGameDataVersionFail("check sign fail", callback);
                            }
                        } else {
                            String errMsg = jsonObject.getString("message");
                            getGameDataVersionFail(errMsg, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getGameDataVersionFail(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logE("LeyoBindingData getGameDataVersion onReqFailed\n" + errMsg);
                    getGameDataVersionFail(errMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every LeyoBindingData failure path ends here, so each failure is logged even when the
     * callback is null.
     */
    private void bindDataFail(String errCode, String errMsg, LeyoBindingDataCallback callback) {
        LeyoLogUtil.logE(errMsg);
        if (callback != null) {
            callback.onFailed(errCode, errMsg);
        }
    }

    /**
     * Same log-then-notify order as bindDataFail, for the version callback, which takes no error
     * code.
     */
    private void getGameDataVersionFail(String errMsg, LeyoGetGameDataVersionCallback callback) {
        LeyoLogUtil.logE(errMsg);
        if (callback != null) {
            callback.onFailed(errMsg);
        }
    }

}
