/*
 * Gives the game one entry point to the Leyo game SDK, purchases, ads, analytics, attribution and
 * ratings, mostly by forwarding each call to the matching helper. Setup runs in a chain:
 * init(Activity) saves the activity and starts the game SDK, whose init callback gathers consent,
 * and only after consent completes is the AppLovin ad SDK started. The purchase SDK is started
 * here only inside a successful login, so product, pay, query and consume calls follow login. The
 * saved activity is shared by consent, purchase init, the rating view and exit, and queryOrder
 * passes its callback to a main-thread handler through a field.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.cmp.LeyoConsentParam;
import com.vellalia.sdk.abroad.cmp.LeyoGoogleCMP;
import com.vellalia.sdk.abroad.cmp.callback.LeyoConsentGatheringCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.applovin.ApplovinMaxAd;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.ta.ThinkingAnalyticsSDKUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QdSdk {

    private String TAG = "LeyoGameSDK";

    private static QdSdk instance;


    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static QdSdk getInstance() {

        if (instance == null) {
            synchronized (QdSdk.class) {
                instance = new QdSdk();
            }
        }

        return instance;
    }


    /**
     * Set only by init(Activity); it stays null until then, which is why onExit checks it.
     */
    private Activity mActivity;


    /**
     * Turns on the game SDK debug flag in every build and starts the analytics helper that
     * setSuperProperties, trackEvent and the order_init event in purchase send through.
     */
    public void init(Application application) {
        LeyoGameSDK.getInstance().setDebug(true);
        ThinkingAnalyticsSDKUtil.initSDK(application);
    }

    public void init(Activity activity) {
        mActivity = activity;
        // The init result is ignored, so consent is gathered whether or not init succeeded;
        // Firebase and AppsFlyer start right away without waiting for this callback.
        LeyoGameSDK.getInstance().initSDK(mActivity, Contants.LEYO_GAME_ABROAD_APPID, Contants.LEYO_GAME_ABROAD_SECRET, new LeyoGameInitCallback() {
            @Override
            public void onInitialized(boolean isSuccess) {
                showConsent();
            }
        });
        FirebaseUtil.initSDK(mActivity);
        AFUtil.initSDK(mActivity);
    }

    private void showConsent() {
        // Test-device mode follows Contants.isDebug, and the two hashed device ids are registered
        // as consent test devices.
        LeyoConsentParam consentParam = new LeyoConsentParam.Builder()
                //调试模式
                .isTestDevice(Contants.isDebug)
                //测试设备GAID
                .addTestDeviceHashedId("BB74E35E688AE04A6ED673C9DD667086", "13466DBD0334981F95E3720DA42EA925")
                .build();

        LeyoGoogleCMP.getInstance().gatherConsent(mActivity, consentParam, new LeyoConsentGatheringCallback() {

            @Override
            public void onConsentGatheringComplete() {
                // The ad SDK starts only once consent gathering completes, so showRewardVideo
                // depends on this callback having run.
                ApplovinMaxAd.getInstance().initSDK(mActivity);
            }
        });
    }

    /**
     * The type string goes through Integer.parseInt, so a value such as "2" works while a
     * non-numeric value throws NumberFormatException before any login starts.
     */
    public void login(String type, LeyoLoginCallback callback) {
        LeyoGameSDK.getInstance().login(Integer.parseInt(type), new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult loginResult) {
                callback.onLoginSuccess(loginResult);
                // The caller hears of success first, then the purchase SDK is started with the
                // saved activity; this runs again on every successful login, and its success and
                // failure results are dropped.
                LeyoPurchase.getInstance().initSDK(mActivity, new LeyoPurchaseInitCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(String errMsg) {

                    }
                });
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                callback.onLoginFailed(code, msg);
            }
        });
    }

    public void getParams(LeyoParamsCallback callback) {
        // The channel is always the fixed Contants.CHANNEL, whatever the caller wants.
        LeyoGameSDK.getInstance().getParams(Contants.CHANNEL, callback);
    }

    public void setSuperProperties(String superProperties) {
        ThinkingAnalyticsSDKUtil.setSuperProperties(superProperties);
    }

    public void trackEvent(String event, JSONObject properties) {
        ThinkingAnalyticsSDKUtil.track(event, properties);
    }

    public void afLogEvent(String eventName, JSONObject eventValue) {
        AFUtil.afLogEvent(eventName, eventValue);
    }


    public void pullProductInfoList(List<String> productIds, LeyoGooglePayProductListCallback productListCallback) {
        LeyoPurchase.getInstance().pullProductInfoList(productIds, productListCallback);
    }

    /**
     * The create-order callback is set on the shared purchase instance before pay, replacing any
     * earlier one, so the order_init event reports this call's price and product id.
     */
    public void purchase(final String product_id, final Double price, final LeyoPurchaseCallback callback) {
        //设置创建服务端订单回调
        LeyoPurchase.getInstance().setCreateOrderCallback(new LeyoCreateOrderCallback() {
            @Override
            public void onSuccess(String orderId) {
                //创建订单成功后执行这里的代码
                try {
                    JSONObject initOrder = new JSONObject();
                    // For example, order_id is the server's order id, pay_amount is 0.99 and
                    // pay_reason is the product id.
                    initOrder.put("order_id", orderId);
                    initOrder.put("pay_amount", price);
                    initOrder.put("pay_reason", product_id);
                    ThinkingAnalyticsSDKUtil.track("order_init", initOrder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errMsg) {
                //游戏根据自身情况处理
            }
        });
        LeyoPurchase.getInstance().pay(product_id, price, callback);
    }

    /**
     * Holds the most recent callback given to queryOrder; the handler reads it when the message
     * runs, not when it was posted.
     */
    private LeyoQueryOrderCallback mLeyoQueryOrderCallback;
    private final int QUERY_ORDERS = 0;
    /**
     * Bound to the main looper, so the order query always runs on the main thread whatever thread
     * called queryOrder.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == QUERY_ORDERS) {
                //查询补单
                LeyoPurchase.getInstance().queryOrder(mLeyoQueryOrderCallback);
            }
        }
    };

    /**
     * The query runs 3000 ms later. Calling this twice within that window queues two messages, and
     * both queries use the second callback because the field was overwritten.
     */
    public void queryOrder(LeyoQueryOrderCallback queryOrderCallback) {
        mLeyoQueryOrderCallback = queryOrderCallback;
        mHandler.sendEmptyMessageDelayed(QUERY_ORDERS, 3000);
    }

    public void consume(String purchaseToken) {
        LeyoPurchase.getInstance().consume(purchaseToken);
    }

    public void showRewardVideo(LeyoRewardVideoAdCallback callback, String place) {
        // The caller's placement name is passed to the ad helper as is.
        ApplovinMaxAd.getInstance().showReward(callback, place);
    }

    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        LeyoGameSDK.getInstance().redeemCodeSwitch(callback);
    }

    public void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        LeyoGameSDK.getInstance().useRedeemCode(code, callback);
    }


    public void uploadGameData(String data, String version, LeyoGameServerDataUploadCallback dataUploadCallback) {
        // Uploads through the versioned upload call, sending the caller's version string with the
        // data.
        LeyoGameSDK.getInstance().uploadGameDataByVer(data, version, dataUploadCallback);
    }

    public void requestGameData(LeyoGameServerDataRequestCallback dataRequestCallback) {
        LeyoGameSDK.getInstance().requestGameData(dataRequestCallback);
    }

    public void deleteGameData(LeyoGameServerDataDeleteCallback dataDeleteCallback) {
        LeyoGameSDK.getInstance().deleteGameData(dataDeleteCallback);
    }

    /**
     * Uses the activity saved by init(Activity); the score, completion and error callbacks are all
     * empty, so nothing comes back to the caller.
     */
    public void review(String title, String describe) {

//第一步：创建评分配置类: RatingParam
        RatingParam ratingParam = new RatingParam.Builder()
                //是否显示真实的系统谷歌评分View
                .isShowRealRatingView(false)
                .setTitle(title)
                .setMessage(describe)
                .setStarColor(Color.parseColor("#FFC107"))
                .build();


//第二步：评分
        LeyoGameSDK.getInstance().showRatingView(mActivity, ratingParam, new LeyoRatingCallback() {
            @Override
            public void onRatingResult(float score) {
            }
        }, new LeyoGooglePlayReviewListener() {

            @Override
            public void OnCompleteListener() {
            }

            @Override
            public void OnErrorListener(String msg) {
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the host activity's results to the game SDK unchanged.
        LeyoGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes the saved activity if there is one, then System.exit(0) ends the whole process.
     */
    public void onExit() {
        if (mActivity != null) {
            mActivity.finish();
        }
        System.exit(0);
    }

    /**
     * These lifecycle hooks do nothing, so calling them has no effect.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
