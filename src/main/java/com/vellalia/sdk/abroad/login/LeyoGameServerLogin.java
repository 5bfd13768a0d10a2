/*
 * Exchanges a user ID, taken from the device or a third-party login, for a game-server session.
 * login posts a JSON description of the device and app to the login URL, with app ID and version
 * headers. On a status of 200, the returned token and user ID are kept in memory and saved to
 * Prefs, and the callback receives the user ID and ban flag. Other statuses, unparsable replies
 * and network errors go to onLoginFailed. The getters return the in-memory values, and isLogin
 * also requires the SDK to be initialised.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.os.Build;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.config.Config;
import com.vellalia.sdk.abroad.config.LeyoGameServerUrl;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.utils.Prefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoGameServerLogin {

    private static LeyoGameServerLogin instance;
    private  Activity mActivity ;
    private  String mAppId = "";
    /**
     * Prefs keys under which the token and server user ID are saved after each successful login.
     */
    private final String TOKEN_SAVE = "leyo_game_server_login_token";
    private final String USER_ID_SAVE = "leyo_game_server_login_user_id";
    private boolean isLogin = false;
    private String mUid = "";
    private String mToken = "";
    private String mUserId = "";

    public static LeyoGameServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerLogin.class) {
                instance = new LeyoGameServerLogin();
            }
        }
        return instance;
    }

    /**
     * Starts with the SDK's uid; login replaces it with the ID passed in.
     */
    public LeyoGameServerLogin(){
        mUid = LeyoGameSDK.getInstance().getUid();
    }

    public void login(Activity context, String uid,  final LeyoLoginCallback callback) {
        mActivity = context;
        mUid = uid;
        // This must be set before getHeaders runs below, because the app ID header is read from
        // this field.
        mAppId = LeyoGameSDK.getInstance().getAppId();
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", uid);
            obj.put("country_code", BasicInfoUtil.getCountryCode());
            obj.put("platform","android");
            obj.put("oaid", LeyoGameSDK.getInstance().getOaid());
            obj.put("androidid", IDUtil.getAndroidId(mActivity));
            obj.put("ua", LeyoGameSDK.getInstance().getUserAgent());
            obj.put("app_version", LeyoGameSDK.getInstance().getVer());
            obj.put("os_version", Build.VERSION.RELEASE);
            obj.put("sdk_version", Config.SDK_VERSION);
            // The reply arrives through NetManager on the main thread, so the fields below are
            // updated on that thread.
            NetManager.getInstance(mActivity).doPostWithJson(LeyoGameServerUrl.LEYO_LOGIN_URL, obj.toString(), getHeaders(), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                        Logger.info("LeyoGameServerLogin login onReqSuccess");
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            // A missing status makes getInt throw, which is reported below as code
                            // 500. In the 200 branch, a missing userid or is_ban does the same,
                            // but only after the token (and possibly the user ID) has already been
                            // stored.
                            int status = dataJson.getInt("status");
                            if (status == 200) {
                                dataJson = dataJson.getJSONObject("data");
                                mToken = dataJson.getString("token");
                                Prefs.putString(mActivity, TOKEN_SAVE, mToken);
                                mUserId = dataJson.getString("userid");
                                Prefs.putString(mActivity, USER_ID_SAVE, mUserId);
                                int is_ban = dataJson.getInt("is_ban");
                                isLogin = true;
                                if (callback != null) {
                                    LeyoLoginResult loginResult = new LeyoLoginResult(mUserId, is_ban);
                                    callback.onLoginSuccess(loginResult);
                                }
                            } else {
                                // The server's own status and message are passed on unchanged.
                                if (callback != null) {
                                    callback.onLoginFailed(status, dataJson.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.error("LeyoGameServerLogin login Exception:\n" + e.getMessage());
                            if (callback != null) {
                                callback.onLoginFailed(500, e.getMessage());
                            }
                        }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Logger.error("LeyoGameServerLogin login onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        // Transport errors and non-2xx HTTP responses are both reported as code
                        // 500 with NetManager's error text.
                        callback.onLoginFailed(500, errorMsg);
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only if building the request JSON throws; the callback is not called in that
            // case.
            e.printStackTrace();
        }
    }

    /**
     * 获取登录token
     */
    public String getLoginToken(Activity activity) {
        return mToken;
    }
    /**
     * 获取登录userId
     */
    public String getLoginUserId(Activity activity) {
        return mUserId;
    }

    /**
     * 获取UID
     */
    public String getUid() {
        return mUid;
    }

    /**
     * 是否登录成功
     *
     * @return true：登录成功，false：登录失败
     */
    public boolean isLogin(){
        // Returns false whenever the SDK is not initialised, even after a successful login.
        return isLogin && LeyoGameSDK.getInstance().isInit();
    }

    /**
     * 获取Header
     */
    private HashMap getHeaders() {
        // NetManager URL-encodes these values, and an empty app ID is sent as an empty header
        // value.
        HashMap headers = new HashMap();
        headers.put("X-LEYO-APP-ID", mAppId);
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        return headers;
    }
}
