/*
 * Sends the SDK's server requests for remote config, platform parameters, cloud-save upload, fetch
 * and delete, and online-time reports, and turns each JSON reply into callbacks. Every request
 * except the config one first checks that the SDK is initialized and a user is logged in. It then
 * builds a JSON body, signs it with a fresh key, nonce and seconds timestamp from ApiCrypto,
 * encrypts it and posts it through the shared NetManager client. For params, upload, fetch and
 * delete, a reply whose status field is 200 has its signature checked with that request's own key
 * before the payload is decrypted and parsed. The public save entry points only choose the user id
 * or version and delegate to one private worker per action.
 */
package com.vellalia.sdk.abroad.serverdata;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.net.ApiCrypto;
import com.vellalia.sdk.abroad.config.LeyoGameServerUrl;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 获取配置信息、游戏存档、用户在线通知
 */
public class GameServerData {

    /**
     * Lazily created shared instance. The class keeps no other fields, so all per-request state
     * lives in locals captured by the anonymous callbacks.
     */
    public static GameServerData mInstance;

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * class lock, stops two threads racing on the first call from both constructing an instance.
     */
    public static GameServerData getInstance() {
        if (mInstance == null) {
            synchronized (GameServerData.class) {
                if (mInstance == null) {
                    mInstance = new GameServerData();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取配置信息（v2.index/config）
     */
    public void getConfigs(Activity activity, final LeyoConfigsCallback callback) {
        try {
            // The body holds only uid and is posted as plain JSON, without ApiCrypto signing or
            // encryption. This method also skips the init and login checks that the other requests
            // make.
            JSONObject data = new JSONObject();
            // The uid comes from LeyoGameSDK here, while the other requests take it from LeyoGameServerLogin.
            data.put("uid", LeyoGameSDK.getInstance().getUid());
            // App id and version travel as headers rather than in the body.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
            headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
            NetManager client = NetManager.getInstance(activity);
            client.doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.index/config", data.toString(), headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String s) {
                    Logger.info("LeyoGameServerData getConfigs onReqSuccess\n" + s);
                    try {
                        JSONObject root = new JSONObject(s);
                        // This status is a field of the JSON body. Transport-level failures arrive
                        // separately through onReqFailed.
                        int status = root.getInt("status");
                        if (status == 200) {
                            JSONObject data = root.getJSONObject("data");
                            // key and xml_key are both required. If either is missing, getString
                            // throws a JSONException, and the catch below reports the parser's
                            // message through onFailed.
                            String key = data.getString("key");
                            String xmlKey = data.getString("xml_key");
                            if (callback != null) {
                                callback.onSuccess(key, xmlKey);
                            }
                        } else {
                            // A non-200 reply must carry a message field. Without one, getString
                            // throws, and the catch reports the exception text instead.
                            String message = root.getString("message");
                            if (callback != null) {
                                callback.onFailed(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String error = e.getMessage();
                        Logger.error("LeyoGameServerData getConfigs Exception\n" + error);
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    Logger.error("LeyoGameServerData getConfig onReqFailed\n" + s);
                    if (callback != null) {
                        callback.onFailed(s);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the request body is rethrown unchecked, so it reaches
            // the caller of getConfigs rather than the callback.
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取平台所有公共参数（v2.index/params）
     */
    public void getParams(String channel, final LeyoParamsCallback callback) {
        // Initialization is checked before login. Each failed check is logged and reported through
        // the callback, and no request is sent.
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            notifyParamsFailed("sdk not initialized", callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            notifyParamsFailed("user not login", callback);
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // uid comes from the login singleton, while user_id is the stored login user id looked
            // up with the SDK's current activity.
            data.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            data.put("platform", channel);
            //公共
            String nonce = ApiCrypto.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = ApiCrypto.generateKey();
            String sign = ApiCrypto.createSign(key, nonce, timestamp);
            HashMap<String, String> headers = ApiCrypto.buildHeaders("getParams", sign, key, nonce, timestamp);
            String message = ApiCrypto.encrypt(data.toString(), sign, key);
            // The shared client keeps the application context of the first activity it was given.
            NetManager httpClient = NetManager.getInstance(LeyoGameSDK.getInstance().getActivity());
            httpClient.doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.index/params", message, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String s) {
                    try {
                        JSONObject root = new JSONObject(s);
                        int status = root.getInt("status");
                        if (status == 200) {
                            // The signature is verified before anything is decrypted. A reply that
                            // fails the check is reported as "check sign fail" and never
                            // decrypted.
                            if (!ApiCrypto.checkSign(root, key)) {
                                notifyParamsFailed("check sign fail", callback);
                                return;
                            }
                            String decryptJson = ApiCrypto.decrypt(root, sign, key);
                            Logger.debug("LeyoGameServerData getParams decrypt\n" + decryptJson);
                            // nextValue looks only at the first token. An object such as
                            // {"param":...} is parsed below, while an array such as [] or a bare
                            // string goes to the else branch and is reported as unconfigured.
                            Object parser = new JSONTokener(decryptJson).nextValue();
                            if (parser instanceof JSONObject) {
                                // With a null callback the payload is not parsed at all. param,
                                // information, email and qq are all required, and LeyoConfigs
                                // takes qq before email, so the argument order matters.
                                if (callback != null) {
                                    JSONObject dataJson = new JSONObject(decryptJson);
                                    String params = dataJson.getString("param");
                                    String information = dataJson.getString("information");
                                    String email = dataJson.getString("email");
                                    String qq = dataJson.getString("qq");
                                    LeyoConfigs leyoParams = new LeyoConfigs(params, information, qq, email);
                                    callback.onSuccess(leyoParams);
                                }
                            } else {
                                notifyParamsFailed("后台未配置有公共参数", callback);
                            }
                        } else {
                            String message = root.getString("message");
                            notifyParamsFailed(message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String exp = e.getMessage();
                        Logger.error("LeyoGameServerData getParams Exception\n" + exp);
                        notifyParamsFailed(exp, callback);
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    Logger.error("LeyoGameServerData getParams onReqFailed\n" + s);
                    notifyParamsFailed(s, callback);
                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request are only logged here. The callback
            // is not invoked for them.
            e.printStackTrace();
            Logger.error("LeyoGameServerData getParams Exception\n" + e.getMessage());
        }
    }

    /* -----------------  游戏存档 (v2.user/saveFile) ------------------- */

    /**
     * 游戏存档
     *
     * @param data     游戏数据（自定义的数据）
     */
    public void uploadGameData(String data, LeyoGameServerDataUploadCallback callback) {
        // Looks up the login user id and the SDK version before delegating. These lookups run
        // ahead of the init and login checks in doUploadGameData.
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity());
        String version = LeyoGameSDK.getInstance().getVer();
        doUploadGameData(data, userId, version, callback);
    }

    /**
     * 游戏存档，使用当前版本号
     *
     * @param data      游戏数据（自定义的数据）
     * @param leyoId    用户 leyo_id
     */
    public void uploadGameDataWithCurrentVersion(String data, String leyoId, LeyoGameServerDataUploadCallback callback) {
        // The caller supplies the target user id, and the SDK's own version is attached.
        String version = LeyoGameSDK.getInstance().getVer();
        doUploadGameData(data, leyoId, version, callback);
    }

    /**
     * 自定义版本号游戏存档，使用当前用户
     *
     * @param data     游戏数据（自定义的数据）
     * @param version  游戏版本
     */
    public void uploadGameDataWithVersion(String data, String version, LeyoGameServerDataUploadCallback callback) {
        // The caller supplies the version, and the target is the current login user.
        doUploadGameData(data, LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()), version, callback);
    }

    /**
     * 上传游戏数据到服务端
     */
    private void doUploadGameData(String data, String leyoId, String version, final LeyoGameServerDataUploadCallback callback) {
        // Same guard order as getParams: initialization first, then login. Each failure is
        // reported through the callback without sending anything.
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            notifyUploadFailed("sdk not initialized", callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            notifyUploadFailed("user not login", callback);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", leyoId);
            // data is put as a String value, so JSON text passed by the caller is embedded as an
            // escaped string rather than a nested object.
            json.put("data", data);
            json.put("ver", version);
            //公共
            String nonce = ApiCrypto.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = ApiCrypto.generateKey();
            String sign = ApiCrypto.createSign(key, nonce, timestamp);
            // Same signing steps as getParams, with the headers tagged "upload". The response
            // callback captures key and sign for verification.
            HashMap<String, String> headers = ApiCrypto.buildHeaders("upload", sign, key, nonce, timestamp);
            String message = ApiCrypto.encrypt(json.toString(), sign, key);
            NetManager httpClient = NetManager.getInstance(LeyoGameSDK.getInstance().getActivity());
            httpClient.doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.user/saveFile", message, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String s) {
                    try {
                        JSONObject root = new JSONObject(s);
                        int status = root.getInt("status");
                        if (status == 200) {
                            if (!ApiCrypto.checkSign(root, key)) {
                                notifyUploadFailed("check sign fail", callback);
                                return;
                            }
                            String decryptJson = ApiCrypto.decrypt(root, sign, key);
                            Logger.debug("LeyoGameServerData uploadGameData decrypt\n" + decryptJson);
                            JSONObject data = new JSONObject(decryptJson);
                            // last_time is required and read as a long. A missing or non-numeric
                            // value throws, and the catch below reports it through onFailed.
                            long lastTime = data.getLong("last_time");
                            LeyoUploadDataBean uploadResult = new LeyoUploadDataBean(lastTime);
                            if (callback != null) {
                                callback.onSuccess(uploadResult);
                            }
                        } else {
                            String message = root.getString("message");
                            notifyUploadFailed(message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyUploadFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    Logger.error("LeyoGameServerData uploadGameData onReqFailed\n" + s);
                    notifyUploadFailed(s, callback);
                }
            });
        } catch (Exception e) {
            // As in getParams, exceptions raised before the request is sent do not reach the
            // callback. Here they are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 获取当前用户的游戏存档
     */
    public void requestCurrentUserGameData(LeyoGameServerDataRequestCallback callback) {
        // Targets whichever user id is stored for the current login.
        String lastUserId = LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity());
        doRequestGameData(lastUserId, callback);
    }

    /**
     * 获取指定 leyoId 的游戏存档
     *
     * @param leyoId   leyoId
     */
    public void requestGameData(String leyoId, LeyoGameServerDataRequestCallback callback) {
        // Accepts any leyoId. The worker still requires the SDK to be initialized and a user to be
        // logged in, because its checks concern the session rather than the requested id.
        doRequestGameData(leyoId, callback);
    }

    /**
     * 根据 leyoId 获取游戏存档
     */
    private void doRequestGameData(String leyoId, final LeyoGameServerDataRequestCallback callback) {
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            notifyRequestFailed("sdk not initialized", callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            notifyRequestFailed("user not login", callback);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", leyoId);
            //公共
            String nonce = ApiCrypto.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = ApiCrypto.generateKey();
            String sign = ApiCrypto.createSign(key, nonce, timestamp);
            // Headers are tagged "request", and the encrypted body, holding only uid and user_id,
            // goes to the getFile endpoint.
            HashMap<String, String> headers = ApiCrypto.buildHeaders("request", sign, key, nonce, timestamp);
            String message = ApiCrypto.encrypt(json.toString(), sign, key);
            NetManager httpClient = NetManager.getInstance(LeyoGameSDK.getInstance().getActivity());
            httpClient.doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.user/getFile", message, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String s) {
                    try {
                        JSONObject root = new JSONObject(s);
                        int status = root.getInt("status");
                        if (status == 200) {
                            if (!ApiCrypto.checkSign(root, key)) {
                                notifyRequestFailed("check sign fail", callback);
                                return;
                            }
                            String decryptJson = ApiCrypto.decrypt(root, sign, key);
                            Logger.debug("LeyoGameServerData requestGameData decrypt\n" + decryptJson);
                            JSONObject data = new JSONObject(decryptJson);
                            // data, ver and last_time are all required. A missing one throws into
                            // the catch below, which reports it through onFailed.
                            String d = data.getString("data");
                            String ver = data.getString("ver");
                            long lastTime = data.getLong("last_time");
                            LeyoRequestDataBean result = new LeyoRequestDataBean(d, ver, lastTime);
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            String message = root.getString("message");
                            notifyRequestFailed(message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyRequestFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    Logger.error("LeyoGameServerData requestGameData onReqFailed\n" + s);
                    notifyRequestFailed(s, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ------------------------------ 游戏存档 (end) ---------------------------------- */

    /**
     * 删除存档
     */
    public void deleteCurrentUserGameData(LeyoGameServerDataDeleteCallback callback) {
        // Resolves the current login user id before the worker's init and login checks run.
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity());
        doDeleteGameData(userId, callback);
    }

    /**
     * 删除存档
     */
    public void deleteGameData(String leyoId, LeyoGameServerDataDeleteCallback callback) {
        doDeleteGameData(leyoId, callback);
    }

    /**
     * Deletes the save for leyoId by posting to the v2.user/logout endpoint with headers tagged
     * "delete". The guards, signing and reply checks match the other save requests.
     */
    private void doDeleteGameData(String leyoId, final LeyoGameServerDataDeleteCallback callback) {
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            notifyDeleteFailed("sdk not initialized", callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            notifyDeleteFailed("user not login", callback);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", leyoId);
            //公共
            String nonce = ApiCrypto.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = ApiCrypto.generateKey();
            String sign = ApiCrypto.createSign(key, nonce, timestamp);
            HashMap<String, String> headers = ApiCrypto.buildHeaders("delete", sign, key, nonce, timestamp);
            String message = ApiCrypto.encrypt(json.toString(), sign, key);
            NetManager httpClient = NetManager.getInstance(LeyoGameSDK.getInstance().getActivity());
            httpClient.doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.user/logout", message, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String s) {
                    try {
                        JSONObject root = new JSONObject(s);
                        int status = root.getInt("status");
                        if (status == 200) {
                            if (!ApiCrypto.checkSign(root, key)) {
                                notifyDeleteFailed("check sign fail", callback);
                                return;
                            }
                            // The decrypted payload is only logged. Decryption still runs after
                            // the signature check, so a payload that fails to decrypt throws into
                            // the catch and is reported as a failure rather than a success.
                            String decryptJson = ApiCrypto.decrypt(root, sign, key);
                            Logger.debug("LeyoGameServerData deleteGameData decrypt\n" + decryptJson);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            String message = root.getString("message");
                            notifyDeleteFailed(message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyDeleteFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    Logger.error("LeyoGameServerData deleteGameData onReqFailed\n" + s);
                    notifyDeleteFailed(s, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实时上报在线时长
     */
    public void userOnline(String length) {
        // A fire-and-forget report with no callback. Failed init or login checks, bad input and
        // server errors are only logged.
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", LeyoGameServerLogin.getInstance().getUid());
            json.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            // length must be a decimal integer string: "120" is sent as the number 120. A value
            // such as "12.5", an empty string or null makes parseInt throw, the catch below prints
            // it, and nothing is sent.
            json.put("length", Integer.parseInt(length));
            //公共
            String nonce = ApiCrypto.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String key = ApiCrypto.generateKey();
            String sign = ApiCrypto.createSign(key, nonce, timestamp);
            HashMap<String, String> headers = ApiCrypto.buildHeaders("userOnline", sign, key, nonce, timestamp);
            String message = ApiCrypto.encrypt(json.toString(), sign, key);
            NetManager httpClient = NetManager.getInstance(LeyoGameSDK.getInstance().getActivity());
            httpClient.doPostWithJson(LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.index/online", message, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String s) {
                    // The reply is only logged. Neither its status field nor its signature is
                    // checked.
                    Logger.debug("LeyoGameServerData userOnline onReqSuccess\n" + s);
                }

                @Override
                public void onReqFailed(String s) {
                    Logger.error("LeyoGameServerData userOnline onReqFailed\n" + s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each notifyXxxFailed helper exists so that every failure path makes the same null-safe
     * onFailed call for its callback type.
     */
    private void notifyRequestFailed(String error, LeyoGameServerDataRequestCallback callback) {
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    private void notifyUploadFailed(String error, LeyoGameServerDataUploadCallback callback) {
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    private void notifyDeleteFailed(String error, LeyoGameServerDataDeleteCallback callback) {
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    /**
     * Used by getParams for guard failures, sign failures, unconfigured parameters, server
     * messages and exceptions alike.
     */
    private void notifyParamsFailed(String error, LeyoParamsCallback callback) {
        if (callback != null) {
            callback.onFailed(error);
        }
    }

}
