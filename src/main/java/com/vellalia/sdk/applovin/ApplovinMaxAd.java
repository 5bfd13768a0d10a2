/*
 * Shared manager for one rewarded video ad slot served through LeyoMax. initSDK sets the AppLovin
 * privacy flags, initializes LeyoMax and queues the first load once initialization succeeds.
 * Loading, showing and the toast all go through mHandler, so they run on the handler's thread.
 * showReward records the caller's callback and reason, then either posts SHOW_REWARD or reports a
 * failure at once and starts a load. The load callback passes start, click, completion and
 * display-failure events to the stored callback, reports start and end events to
 * ThinkingAnalytics, AppsFlyer and Firebase, and queues the next load when the ad closes.
 */
package com.vellalia.sdk.applovin;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.ta.ThinkingAnalyticsSDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplovinMaxAd {
    public static ApplovinMaxAd instance;
    private Activity mActivity;
    private double mRevenue;

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static ApplovinMaxAd getInstance() {
        if (instance == null) {
            synchronized (ApplovinMaxAd.class) {
                instance = new ApplovinMaxAd();
            }
        }
        return instance;
    }

    private String TAG = "LeyoGameSDK";

    public void initSDK(Activity activity) {
        mActivity = activity;
        // The privacy flags are set before LeyoMax is initialized.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mActivity);
        AppLovinPrivacySettings.setHasUserConsent(true, mActivity);
        AppLovinPrivacySettings.setDoNotSell(false, mActivity);
        LeyoMax.getInstance().initSDK(mActivity, Contants.isDebug, new LeyoAdInitCallback() {
            @Override
            public void onInitialized() {
                // The first load is queued only after LeyoMax reports that it has initialized.
                mHandler.sendEmptyMessage(LOAD_REWARD);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, and
     * every message below runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REWARD:
                    // LOAD_REWARD is posted from initialization, from ad close and from
                    // showReward, so this flag keeps a second request from starting while one is
                    // still pending.
                    if (!isLoadingReward) {
                        loadReward();
                    }
                    break;
                case SHOW_REWARD:
                    LeyoMax.getInstance().showRewardVideoAd();
                    break;
                case TIP:
                    Toast.makeText(mActivity, "正在努力加载中,请稍后再试...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Message codes that mHandler's switch dispatches on.
     */
    private final int INIT_SDK = 0;
    private final int LOAD_REWARD = 1;
    private final int SHOW_REWARD = 2;
    private final int TIP = 3;


    public void init(Application application) {

    }

    /**
     * The caller's callback for the current show. It is replaced by each showReward call and
     * cleared after completion or display failure.
     */
    private LeyoRewardVideoAdCallback mRewardVideoCallback;
    private boolean isShowReward = false;
    private boolean isLoadingReward = false;
    /**
     * Sent as view_reason with the start and end analytics events.
     */
    private String mReason = "";

    private void loadReward() {
        // Set before the request; the loaded, load-failed and display-failed callbacks clear it.
        isLoadingReward = true;
        LeyoMax.getInstance().loadRewardVideoAd(Contants.APPLOVIN_REWARD_ID, new LeyoRewardVideoAdCallback() {
            @Override
            public void onRewardVideoAdLoaded() {
                isLoadingReward = false;
                if (isShowReward) {
                    isShowReward = false;
                    mHandler.sendEmptyMessage(SHOW_REWARD);
                }
            }

            @Override
            public void onRewardVideoAdLoadFailed(String code, String msg) {
                isLoadingReward = false;
            }

            @Override
            public void onRewardVideoAdStarted(double revenue) {
                // Revenue is kept so that completion can report it as view_ecpm.
                mRevenue = revenue;
                if (null != mRewardVideoCallback) {
                    mRewardVideoCallback.onRewardVideoAdStarted(mRevenue);
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("view_reason", mReason);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_START, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Revenue is reported to Firebase when the ad starts, not when it completes.
                FirebaseUtil.totalAdsRevenueEvent(revenue);
                AFUtil.afLogEvent(Contants.AD_START, null);
                FirebaseUtil.logEvent(Contants.AD_START, null);
            }

            @Override
            public void onRewardVideoAdClicked() {
                if (null != mRewardVideoCallback) {
                    mRewardVideoCallback.onRewardVideoAdClicked();
                }
            }

            @Override
            public void onRewardVideoAdCompleted() {
                if (null != mRewardVideoCallback) {
                    mRewardVideoCallback.onRewardVideoAdCompleted();
                    // The callback is cleared once the reward is delivered, so later events from
                    // the same ad are not forwarded to this caller.
                    mRewardVideoCallback=null;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("view_ecpm", mRevenue);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_ECPM, object);

                    JSONObject begin = new JSONObject();
                    begin.put("view_reason", mReason);
                    begin.put("view_complete", true);
                    // view_complete is always true here because this event is sent only from the
                    // completion callback.
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_END, begin);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "------->>>>>>>>onRewardVideoAdCompleted........... " + e.getMessage());
                }

                AFUtil.afLogEvent(Contants.AD_END, null);
                FirebaseUtil.logEvent(Contants.AD_END, null);
            }

            @Override
            public void onRewardVideoAdClosed() {
                // Closing an ad queues the next load so that an ad is ready for the next
                // showReward; the caller's callback gets no close event.
                mHandler.sendEmptyMessage(LOAD_REWARD);
            }

            @Override
            public void onRewardVideoAdDisplayFailed(String code, String msg) {
                // The loading flag is cleared here as well, so the next LOAD_REWARD is not
                // skipped.
                isLoadingReward = false;
                if (null != mRewardVideoCallback) {
                    mRewardVideoCallback.onRewardVideoAdDisplayFailed(code, msg);
                    mRewardVideoCallback = null;
                }
            }
        });
    }

    public void showReward(LeyoRewardVideoAdCallback callback, String reason) {
        mRewardVideoCallback = callback;
        mReason=reason;
        // The click event is logged on every call, whether or not an ad is ready.
        AFUtil.afLogEvent(Contants.CLICK_BUTTON,null);
        FirebaseUtil.logEvent(Contants.CLICK_BUTTON,null);
        if (LeyoMax.getInstance().isRewardVideoAdReady()) {
            // Showing goes through the handler instead of being called directly, which keeps it on
            // the handler's thread.
            mHandler.sendEmptyMessage(SHOW_REWARD);
        } else {
            if (null != mRewardVideoCallback) {
                // When no ad is ready, the caller gets a display failure right away with an empty
                // code and the loading message.
                mRewardVideoCallback.onRewardVideoAdDisplayFailed("", "正在努力加载中,请稍后再试...");
            }
            // A new load is queued only if none is pending; otherwise the current request is left
            // to finish.
            if (!isLoadingReward) {
                Log.v(TAG, "------->>>>>>>>start to load reward........... ");
                mHandler.sendEmptyMessage(LOAD_REWARD);
            } else {
                Log.e(TAG, "------->>>>>>>>reward is loading........... ");
            }
        }
    }
}
