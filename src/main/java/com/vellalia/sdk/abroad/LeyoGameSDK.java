/*
 * Fronts the SDK as one shared instance. initSDK stores the game's activity, app id and secret,
 * registers a lifecycle listener and asks GameServerData for the config; the answer sets isInit
 * and reaches the game's callback. Later calls pass straight on to the login, server-data, redeem,
 * rating and reporting singletons, some of them with the stored activity. ApiCrypto signs requests
 * with getAppId, getVer and getSecret, so initSDK must come first. Before it, the activity is null
 * and the id and secret are empty.
 */
package com.vellalia.sdk.abroad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.vellalia.sdk.abroad.analytics.BiEventReporter;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.config.Config;
import com.vellalia.sdk.abroad.gameData.ActivityLifeCycle;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.login.LeyoFacebookLogin;
import com.vellalia.sdk.abroad.login.LeyoGoogleLogin;
import com.vellalia.sdk.abroad.login.LeyoLogin;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.rating.LeyoRating;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.redeem.RedeemCodeManager;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.serverdata.GameServerData;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.utils.Prefs;

import java.util.UUID;

/**
 * The SDK's facade: keeps the game's activity, app id and secret, and hands each call on to the
 * part that does the work.
 */
public class LeyoGameSDK {

    private static LeyoGameSDK instance;

    /**
     * Null until initSDK. login and getVer use it without a null check, while getUid returns empty
     * instead.
     */
    private Activity mActivity;
    private String mAppId = "";
    private String mSecret = "";
    /**
     * A failed config request resets this to false, so a later initSDK that fails clears an
     * earlier success.
     */
    private boolean isInit = false;

    /**
     * Created on the first call and returned unchanged on later calls.
     */
    public static LeyoGameSDK getInstance() {
        if (instance == null) {
            synchronized (LeyoGameSDK.class) {
                instance = new LeyoGameSDK();
            }
        }
        return instance;
    }

    public void setDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
    }

    /**
     * Init succeeds when the server answers the config request; until then isInit is false.
     */
    public void initSDK(Activity activity, String appId, String secret, final LeyoGameInitCallback callback) {
        // The fields are set before the config request, so anything signed during it reads this
        // app id and secret through getInstance.
        mActivity = activity;
        mAppId = appId;
        mSecret = secret;
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifeCycle());
        // The game's callback may be null; both branches check for that before telling the game.
        GameServerData.getInstance().getConfigs(activity, new LeyoConfigsCallback() {
            @Override
            public void onSuccess(String key, String xmlKey) {
                Logger.info("LeyoGameSDK initSDK success, key: " + key + " ,xmlKey: " + xmlKey);
                isInit = true;
                if (callback != null) {
                    callback.onInitialized(true);
                }
            }

            @Override
            public void onFailed(String msg) {
                Logger.error("LeyoGameSDK initSDK failed: " + msg);
                isInit = false;
                if (callback != null) {
                    callback.onInitialized(false);
                }
            }
        });
    }

    public boolean isInit() {
        return isInit;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * The app secret given to initSDK, with which the server calls are signed.
     */
    public String getSecret() {
        return mSecret;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The game's version name.
     */
    public String getVer() {
        try {
            // versionName is read from the installed package; if the package is not found, the
            // catch below returns the empty string.
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The SDK's id for this install, made on first use and kept in the preferences; empty before
     * initSDK.
     */
    public String getUid() {
        if (mActivity == null) {
            return "";
        }
        // An empty stored value counts as no id. In that case a random UUID is made and saved, and
        // later calls return that saved value.
        String uid = Prefs.getString(mActivity, Config.LEYO_USER_ID);
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
            Prefs.putString(mActivity, Config.LEYO_USER_ID, uid);
        }
        return uid;
    }

    /**
     * No OAID provider is bundled, so the OAID is empty.
     */
    public String getOaid() {
        return "";
    }

    public String getUserAgent() {
        // The JVM's http.agent property, or empty when it is not set.
        return System.getProperty("http.agent", "");
    }

    public void login(int loginType, LeyoLoginCallback callback) {
        LeyoLogin.getInstance().login(mActivity, loginType, callback);
    }

    public void getParams(String channel, LeyoParamsCallback callback) {
        GameServerData.getInstance().getParams(channel, callback);
    }

    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        RedeemCodeManager.getInstance().queryRedeemCodeSwitch(callback);
    }

    public void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        RedeemCodeManager.getInstance().redeemCode(code, callback);
    }

    public void uploadGameDataByVer(String data, String version, LeyoGameServerDataUploadCallback callback) {
        GameServerData.getInstance().uploadGameDataWithVersion(data, version, callback);
    }

    public void requestGameData(LeyoGameServerDataRequestCallback callback) {
        GameServerData.getInstance().requestCurrentUserGameData(callback);
    }

    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        GameServerData.getInstance().deleteCurrentUserGameData(callback);
    }

    public void showRatingView(Activity activity, RatingParam ratingParam, LeyoRatingCallback ratingCallback, LeyoGooglePlayReviewListener reviewListener) {
        LeyoRating.getInstance().show(activity, ratingParam, ratingCallback, reviewListener);
    }

    /**
     * Hands the answers of the Facebook and Google sign-in activities on to their logins.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches both logins whatever its requestCode, Facebook first.
        LeyoFacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        LeyoGoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only forwards the amount to BiEventReporter; no currency or product is passed here.
     */
    public void purchaseEvent(double amount) {
        BiEventReporter.getInstance().reportPurchase(amount);
    }

    public void rewardEvent(double ecpm) {
        BiEventReporter.getInstance().reportAdRevenue(ecpm);
    }
}
