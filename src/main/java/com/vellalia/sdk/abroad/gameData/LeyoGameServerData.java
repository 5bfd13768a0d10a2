/*
 * Client for the server-side save data and remote configuration calls: upload, fetch and delete a
 * user's save, report online time, and fetch custom parameters. The public overloads only resolve
 * the user id (from the login singleton or the caller) and the version. They then hand off to the
 * private upload, request and delete methods. Those methods share one shape: check the Activity,
 * check login, build the request, and turn the server's envelope of status, message and data into
 * callback calls. Save calls carry the token headers from getHeaders, while getConfigs needs only
 * SDK init and sends an MD5 signature instead.
 */
package com.vellalia.sdk.abroad.gameData;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.config.LeyoGameServerUrl;
import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.Md5Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LeyoGameServerData {

    /**
     * Public and non-final, so code can read or replace it directly as well as through
     * getInstance.
     */
    public static LeyoGameServerData instance = null;

    /**
     * Creates the shared instance on first use; later calls return the same object.
     */
    public static LeyoGameServerData getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerData.class) {
                instance = new LeyoGameServerData();
            }
        }
        return instance;
    }

    /**
     * 缓存存档数据
     *
     * @param activity
     * @param gameData 存档数据
     * @param callback 回调
     */
    public void uploadGameData(Activity activity, String gameData, LeyoGameServerDataUploadCallback callback) {
        //获取登录用户的uid
        String loginUid = LeyoGameServerLogin.getInstance().getLoginUserId(activity);

        // Uses the logged-in user's id and the SDK's configured version, so the save is tagged
        // with the current app version.
        upload(activity, loginUid, gameData, LeyoGameSDK.getInstance().getVer(), callback);
    }


    /**
     * 按指定用户id缓存存档数据
     *
     * @param activity
     * @param userId   登录用户的id
     * @param gameData 存档数据
     * @param callback 回调
     */
    public void uploadGameData(Activity activity, String userId, String gameData, LeyoGameServerDataUploadCallback callback) {
        // Sends for a caller-supplied id; upload still checks login for the current session, not
        // for this id.
        upload(activity, userId, gameData, LeyoGameSDK.getInstance().getVer(), callback);
    }

    /**
     * Keeps the logged-in user's id but takes the version from the caller. The server stores it as
     * ver, and requestGameData returns it in the bean.
     */
    public void uploadGameDataByVer(Activity activity, String gameData, String version, LeyoGameServerDataUploadCallback callback) {
        //获取登录用户的uid
        String loginUid = LeyoGameServerLogin.getInstance().getLoginUserId(activity);

        upload(activity, loginUid, gameData, version, callback);
    }

    /**
     * 缓存
     *
     * @param activity
     * @param userId
     * @param gameData
     * @param version
     * @param callback
     */
    private void upload(Activity activity, String userId, String gameData, String version, LeyoGameServerDataUploadCallback callback) {
        // A null Activity returns without calling the callback, unlike every later failure in this
        // method.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData uploadGameData: activity is null");
            return;
        }

        // Empty content is rejected before the login check, so a logged-out caller passing "" gets
        // "data is null" rather than the login error.
        if (gameData == null || gameData.equals("")) {
            if (callback != null) {
                callback.onFailed("data is null");
            }
            return;
        }

        //判断用户是否登录
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerData uploadGameData: user do not login");
            if (callback != null) {
                callback.onFailed("user do not login");
            }
            return;
        }

        try {
            JSONObject jb = new JSONObject();

            // Body is {user_id, data, ver}. The save travels as one string field, so structured
            // data must already be serialized by the caller.
            jb.put("user_id", userId);
            jb.put("data", gameData);
            jb.put("ver", version);

            NetManager.getInstance(activity).doPostWithJson(LeyoGameServerUrl.LEYO_SAVE_FILE_URL, jb.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData uploadGameData onReqSuccess\n" + result);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The envelope rule is shared with request and delete: status 200 means
                        // success with a data object, and any other status carries the server's
                        // message.
                        int code = jsonObject.getInt("status");
                        if (code == 200) {
                            // With no callback, nothing past status is read, so a malformed data
                            // block goes unnoticed.
                            if (callback != null) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The server's last_time is handed back to the caller wrapped in
                                // LeyoUploadDataBean.
                                long last_time = data.getLong("last_time");

                                LeyoUploadDataBean bean = new LeyoUploadDataBean(last_time);

                                callback.onSuccess(bean);
                            }
                        } else {
                            if (callback != null) {
                                String message = jsonObject.getString("message");
                                callback.onFailed(message);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing field, such as data or last_time on a 200 response, lands here
                        // and is reported as a failure with the JSON error text.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData uploadGameData onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onFailed(errorMsg);
                    }
                }
            });
        } catch (JSONException e) {
            // Only a failure while building the request body reaches here; it is printed and the
            // callback is never called.
            e.printStackTrace();
        }
    }


    /**
     * 请求缓存数据
     *
     * @param activity
     * @param callback 回调
     */
    public void requestGameData(Activity activity, LeyoGameServerDataRequestCallback callback) {
        //获取登录用户的uid
        String loginUid = LeyoGameServerLogin.getInstance().getLoginUserId(activity);

        request(activity, loginUid, callback);
    }


    /**
     * 按指定用户id请求缓存数据
     *
     * @param activity
     * @param userId   登录用户的id
     * @param callback 回调
     */
    public void requestGameData(Activity activity, String userId, LeyoGameServerDataRequestCallback callback) {
        request(activity, userId, callback);
    }


    /**
     * 请求缓存
     *
     * @param activity
     * @param userId
     * @param callback
     */
    private void request(Activity activity, String userId, LeyoGameServerDataRequestCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData requestGameData: activity is null");
            return;
        }

        //判断用户是否登录
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerData requestGameData: user do not login");
            if (callback != null) {
                callback.onFailed("user do not login");
            }
            return;
        }

        // The user id travels as a query parameter of a GET, unlike upload and delete, which post
        // JSON bodies.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);

        NetManager.getInstance(activity).doGet(LeyoGameServerUrl.LEYO_GET_FILE_URL, params, getHeaders(activity), new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerData requestGameData onReqSuccess\n" + result);
                try {
                    JSONObject jsonResult = new JSONObject(result);

                    // On 200 the data object must hold ver, last_time and data. The stored save
                    // string becomes the first callback argument, and ver plus last_time go into
                    // the bean.
                    if (jsonResult.getInt("status") == 200) {
                        if (callback != null) {
                            JSONObject jsonObject = jsonResult.getJSONObject("data");

                            String version = jsonObject.getString("ver");

                            long lastTime = jsonObject.getLong("last_time");

                            LeyoRequestDataBean bean = new LeyoRequestDataBean(version, lastTime);

                            callback.onSuccess(jsonObject.getString("data"), bean);
                        }
                    } else {
                        if (callback != null) {
                            String message = jsonResult.getString("message");
                            callback.onFailed(message);
                        }
                    }
                } catch (JSONException e) {
                    // Any missing field or non-JSON reply is reported to the callback with the
                    // parse error text.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerData requestGameData onReqFailed\n" + errorMsg);
                if (callback != null) {
                    callback.onFailed(errorMsg);
                }
            }
        });
    }


    /**
     * 删除存档数据
     *
     * @param activity
     * @param callback 回调
     */
    public void deleteGameData(Activity activity, LeyoGameServerDataDeleteCallback callback) {
        //获取登录用户的uid
        String loginUid = LeyoGameServerLogin.getInstance().getLoginUserId(activity);

        delete(activity, loginUid, callback);
    }


    /**
     * 按指定用户id删除存档数据
     *
     * @param activity
     * @param userId   登录用户的id
     * @param callback 回调
     */
    public void deleteGameData(Activity activity, String userId, LeyoGameServerDataDeleteCallback callback) {
        delete(activity, userId, callback);
    }


    /**
     * 数据删除
     *
     * @param activity
     * @param userId
     * @param callback
     */
    private void delete(Activity activity, String userId, LeyoGameServerDataDeleteCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData deleteGameData: activity is null");
            return;
        }

        //判断用户是否登录
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            // Login is checked for the current session only; the userId passed in is sent as is.
            LeyoLogUtil.logE("LeyoGameServerData deleteGameData: user do not login");
            if (callback != null) {
                callback.onFailed("user do not login");
            }
            return;
        }

        try {
            JSONObject jb = new JSONObject();
            // Only user_id is sent; on status 200 the response's data is ignored and onSuccess
            // takes no arguments.
            jb.put("user_id", userId);

            NetManager.getInstance(activity).doPostWithJson(LeyoGameServerUrl.LEYO_DELETE_FILE_URL, jb.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData deleteGameData onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("status");
                        if (code == 200) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                String message = jsonObject.getString("message");
                                callback.onFailed(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData deleteGameData onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onFailed(errorMsg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户在线时长上报
     *
     * @param activity
     * @param length   时长，单位秒
     */
    public void userOnline(Activity activity, String length) {
        // Unlike the save calls this has no callback, so both guards and every outcome are only
        // logged.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData userOnline: activity is null");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerData userOnline: user do not login");
            return;
        }

        try {
            JSONObject jb = new JSONObject();
            // Uses getUid, as LeyoEvent does, rather than the getLoginUserId used by the save
            // calls.
            jb.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // The seconds arrive as a string and are parsed to an int: "90" sends 90. A
            // non-numeric or out-of-range value throws NumberFormatException; it is printed and
            // nothing is sent.
            jb.put("length", Integer.parseInt(length));

            NetManager.getInstance(activity).doPostWithJson(LeyoGameServerUrl.LEYO_ONLINE_URL, jb.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData userOnline onReqSuccess\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData userOnline onReqFailed\n" + errorMsg);
                }
            });
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取配置信息接口
     */
    public void getConfigs(Activity activity, String platform, String userId, LeyoConfigsCallback callback) {
        // getConfigs needs SDK init but not login, so it can run before the user signs in; a null
        // Activity still returns with no callback.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData getConfigs: activity is null");
            return;
        }

        if (!LeyoGameSDK.getInstance().isInit()) {
            LeyoLogUtil.logE("LeyoGameServerData getConfigs: sdk do not init");
            if (callback != null) {
                callback.onFailed("sdk do not init");
            }
            return;
        }

        try {
            String app_id = LeyoGameSDK.getInstance().getAppId();
            String version = LeyoGameSDK.getInstance().getVer();
            // Whole seconds as a decimal string; the same string is both hashed and sent, so the
            // two always match.
            String timestamp = System.currentTimeMillis() / 1000 + "";

            // Fields are joined in alphabetical key order, and the secret is appended with no
            // separator; user_id is left out when null or empty. Example: app id a1, platform
            // android, timestamp 1000, version 1.0 and no user give the phrase
            // appid=a1&platform=android&timestamp=1000&version=1.0 followed directly by the
            // secret.
            String phrase = userId == null || TextUtils.isEmpty(userId) ? String.format("appid=%s&platform=%s&timestamp=%s&version=%s%s", app_id, platform, timestamp, version, LeyoGameServerUrl.LEYO_SECRET)
                    : String.format("appid=%s&platform=%s&timestamp=%s&user_id=%s&version=%s%s", app_id, platform, timestamp, userId, version, LeyoGameServerUrl.LEYO_SECRET);
            String signature = Md5Util.md5(phrase);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("platform", platform);
            jsonParams.put("timestamp", timestamp);
            // A null userId leaves user_id out of the body, since org.json drops a key put with
            // null; an empty one is sent as an empty string.
            jsonParams.put("user_id", userId);
            jsonParams.put("sign", signature);

            HashMap<String, String> headerParamMap = new HashMap<>();
            // No token header is sent; this call carries the sign field in the body instead of a
            // login token.
            headerParamMap.put("X-LEYO-APP-ID", app_id);
            headerParamMap.put("X-LEYO-VERSION", version);

            NetManager.getInstance(activity).doPostWithJson(LeyoGameServerUrl.LEYO_PARAMS_URL, jsonParams.toString(), headerParamMap, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData getConfigs onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            String data = jsonObject.getString("data");
                            // Only a JSON object is parsed. Any other data value, such as an array
                            // or a plain string, is reported as a failure with a fixed message.
                            if ((new JSONTokener(data)).nextValue() instanceof JSONObject) {
                                if (callback != null) {
                                    JSONObject dataObject = new JSONObject(data);
                                    // Each of the four fields is optional and defaults to an empty
                                    // string; the bean's constructor takes qq before email.
                                    String param = dataObject.has("param") ? dataObject.getString("param") : "";
                                    String information = dataObject.has("information") ? dataObject.getString("information") : "";
                                    String email = dataObject.has("email") ? dataObject.getString("email") : "";
                                    String qq = dataObject.has("qq") ? dataObject.getString("qq") : "";

                                    LeyoConfigs bean = new LeyoConfigs(param, information, qq, email);
                                    callback.onSuccess(bean);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed("参数未配置!!!");
                                }
                            }
                        } else {
                            if (callback != null) {
                                String message = jsonObject.getString("message");
                                callback.onFailed(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing status or message, or a reply that is not JSON, is logged and
                        // passed to the callback as its error text.
                        LeyoLogUtil.logE("LeyoGameServerData getConfigs Exception\n" + e.getMessage());
                        if (callback != null) {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData getConfigs onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onFailed(errorMsg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same three headers as in LeyoEvent: app id, SDK version, and the token read through this
     * Activity at call time, so a refreshed login is picked up on the next request.
     */
    private HashMap getHeaders(Activity activity) {
        HashMap headers = new HashMap<String, String>();

        headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        headers.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken(activity));

        return headers;
    }
}
