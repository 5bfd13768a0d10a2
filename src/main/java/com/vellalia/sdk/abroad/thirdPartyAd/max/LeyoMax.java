/*
 * Wraps the AppLovin MAX SDK for one rewarded ad, one interstitial ad and one banner ad, and
 * relays each SDK event to a Leyo callback. A single shared instance holds the Activity passed to
 * initSDK. The load and show methods and the banner UI code all use that Activity, so initSDK has
 * to run first. Each ad type has one long-lived listener that reads a callback field, and the
 * matching load method overwrites that field, so events go to the callback given most recently.
 * Privacy flags can be set before or after initSDK: initSDK applies any stored value, or a default
 * where none was set.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.utils.DensityUtil;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LeyoMax {

    /**
     * Last revenue value stored by the rewarded ad's revenue listener, and 0.0 until the first
     * revenue event. onAdDisplayed and onUserRewarded both read it, so if a display is reported
     * before its own revenue event, the previous ad's value is passed on.
     */
    private double mPrice;

    /**
     * Set only in initSDK and null before it. It serves as the ad objects' context, for the
     * banner's root view lookup and for UI-thread posting.
     */
    private Activity mActivity;
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;
    private MaxRewardedAd mMaxRewardedAd;
    /**
     * Attached only to the rewarded ad in loadRewardVideoAd, so mPrice and the external revenue
     * callback see rewarded-ad revenue only.
     */
    private final MaxAdRevenueListener mMaxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // The external callback gets the raw MaxAd before mPrice is updated from it.
            if (mLeyoMaxRevenuePaidCallback != null) {
                mLeyoMaxRevenuePaidCallback.onAdRevenuePaid(ad);
            }

            mPrice = ad.getRevenue();

            Logger.debug("LeyoMax rewardVideo: onAdRevenuePaid: mPrice: " + mPrice);

        }
    };
    /**
     * Each event is forwarded to the callback stored by the latest loadRewardVideoAd, and is
     * skipped when that callback is null.
     */
    private final MaxRewardedAdListener mMaxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.info("LeyoMax rewardVideo: onAdLoaded");
            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // The SDK's integer error code is turned into a string for the Leyo callbacks, e.g. a
            // code of -1 becomes "-1".
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            Logger.error("LeyoMax rewardVideo: onAdLoadFailed: code: " + code + " ,msg: " + msg);
            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdLoadFailed(code, msg);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // The ad's own revenue is logged here, but the callback receives the cached mPrice.
            Logger.info("LeyoMax rewardVideo: onAdDisplayed: " + ad.getRevenue());
            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdStarted(mPrice);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            Logger.error("LeyoMax rewardVideo: onAdDisplayFailed: code: " + code + " ,msg: " + msg);
            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdDisplayFailed(code, msg);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.info("LeyoMax rewardVideo: onAdHidden");
            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdClosed();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.info("LeyoMax rewardVideo: onAdClicked");
            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdClicked();
            }
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            Logger.info("LeyoMax rewardVideo: onUserRewarded");
            // The reward is reported to the SDK with the cached price before the completion
            // callback, and it is reported even when no callback is set.
            LeyoGameSDK.getInstance().rewardEvent(mPrice);
            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdCompleted();
            }
        }
    };
    /**
     * Created once by the first loadInterAd call and reused afterwards.
     */
    private MaxInterstitialAd mMaxInterstitialAd;
    private LeyoInterAdCallback mLeyoInterAdCallback;
    /**
     * Revenue read directly from the ad when it is displayed. The rewarded ad instead takes its
     * revenue from the revenue listener.
     */
    private double mInterAdRevenue;
    private final MaxAdListener mInterAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.info("LeyoMax InterAd: onAdLoaded");
            if (mLeyoInterAdCallback != null) {
                mLeyoInterAdCallback.onInterAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            Logger.error("LeyoMax InterAd: onAdLoadFailed code: " + code + " ,msg: " + msg);
            if (mLeyoInterAdCallback != null) {
                mLeyoInterAdCallback.onInterAdLoadFailed(code, msg);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            mInterAdRevenue = ad.getRevenue();
            Logger.info("LeyoMax InterAd: onAdDisplayed Revenue: " + mInterAdRevenue);
            if (mLeyoInterAdCallback != null) {
                mLeyoInterAdCallback.onInterAdDisplayed(mInterAdRevenue);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.info("LeyoMax InterAd: onAdClicked");
            if (mLeyoInterAdCallback != null) {
                mLeyoInterAdCallback.onInterAdClicked();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.info("LeyoMax InterAd: onAdHidden");
            if (mLeyoInterAdCallback != null) {
                mLeyoInterAdCallback.onInterAdHidden();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            Logger.error("LeyoMax InterAd: onAdDisplayFailed code: " + code + " ,msg: " + msg);
            if (mLeyoInterAdCallback != null) {
                mLeyoInterAdCallback.onInterAdDisplayFailed(code, msg);
            }
        }
    };
    private String mBannerAdUnitId = "";
    /**
     * Set to true on a successful banner load and cleared only by hideBannerAd. A later failed
     * load or a reload leaves it unchanged.
     */
    private boolean isBannerAdLoad = false;
    private boolean isBannerAdShow = false;
    private LeyoBannerAdCallback mLeyoBannerAdCallback;
    private MaxAdView mMaxAdView;
    private double mBannerRevenue;
    /**
     * Content view found by the latest loadBannerAd. It is kept after hideBannerAd, which only
     * detaches the banner from it.
     */
    private ViewGroup mRootView;
    private final MaxAdViewAdListener mBannerListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.info("LeyoMax BannerAd: onAdLoaded");
            isBannerAdLoad = true;
            if (mLeyoBannerAdCallback != null) {
                mLeyoBannerAdCallback.onBannerAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            Logger.error("LeyoMax BannerAd: onAdLoadFailed code: " + code + " ,msg: " + msg);
            if (mLeyoBannerAdCallback != null) {
                mLeyoBannerAdCallback.onBannerAdLoadFailed(code, msg);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            isBannerAdShow = true;
            mBannerRevenue = ad.getRevenue();
            Logger.info("LeyoMax BannerAd: onAdDisplayed Revenue: " + mBannerRevenue);
            if (mLeyoBannerAdCallback != null) {
                mLeyoBannerAdCallback.onBannerAdDisplayed(mBannerRevenue);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            Logger.error("LeyoMax BannerAd: onAdDisplayFailed code: " + code + " ,msg: " + msg);
            if (mLeyoBannerAdCallback != null) {
                mLeyoBannerAdCallback.onBannerAdDisplayFailed(code, msg);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.info("LeyoMax BannerAd: onAdClicked");
            if (mLeyoBannerAdCallback != null) {
                mLeyoBannerAdCallback.onBannerAdClicked();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.info("LeyoMax BannerAd: onAdHidden");
            if (mLeyoBannerAdCallback != null) {
                mLeyoBannerAdCallback.onBannerAdHidden();
            }
        }

        // Expand and collapse events are not forwarded to the banner callback.
        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }
    };

    /**
     * Can be set at any time through setMaxAdRevenueCallback. The revenue listener reads it on
     * each rewarded-ad revenue event.
     */
    private LeyoMaxRevenuePaidCallback mLeyoMaxRevenuePaidCallback;

    private static LeyoMax instance;

    /**
     * Creates the shared instance on first use. All ad objects, callbacks and privacy settings
     * live on this one object.
     */
    public static LeyoMax getInstance() {
        if (instance == null) {
            synchronized (LeyoMax.class) {
                instance = new LeyoMax();
            }
        }
        return instance;
    }

    /**
     * Stores the Activity that the other methods depend on, applies the privacy settings, and then
     * starts SDK initialization. The load methods pass mActivity to the ad objects and
     * loadBannerAd dereferences it, so this must be called before any of them.
     */
    public void initSDK(Activity activity, boolean isDebug, LeyoAdInitCallback callback) {
        mActivity = activity;

        if (isDebug) {
            // With isDebug the mediation debugger is opened before initialization starts.
            AppLovinSdk.getInstance(activity.getApplicationContext()).showMediationDebugger();
        }

        // Defaults apply only to settings not already given through the setters below; a value
        // given before initSDK is applied here. A setter called after initSDK replaces the default.
        if (!hasSetIsAgeRestrictedUser) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mActivity);
        } else {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, mActivity);
        }
        if (!hasSetUserConsent) {
            AppLovinPrivacySettings.setHasUserConsent(true, mActivity);
        } else {
            AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, mActivity);
        }
        if (!hasSetDoNotSell) {
            AppLovinPrivacySettings.setDoNotSell(false, mActivity);
        } else {
            AppLovinPrivacySettings.setDoNotSell(isDoNotSell, mActivity);
        }

        // The mediation provider is set before initializeSdk so that it applies to this
        // initialization.
        AppLovinSdk.getInstance(mActivity.getApplicationContext()).setMediationProvider("max");
        // onInitialized is called only from the SDK's completion listener. No failure path is
        // reported here, so the caller hears nothing until the SDK completes.
        AppLovinSdk.initializeSdk(mActivity.getApplicationContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                Logger.info("LeyoMax initSDK: onSdkInitialized");
                if (callback != null) {
                    callback.onInitialized();
                }
            }
        });
    }

    /**
     * Each call replaces the stored callback, so events from an earlier load in flight go to the
     * new callback.
     */
    public void loadRewardVideoAd(String adUnitId, LeyoRewardVideoAdCallback callback) {
        mRewardVideoAdCallback = callback;
        Logger.info("LeyoMax loadRewardVideoAd adUnitId: " + adUnitId);

        // The rewarded ad is created from the first adUnitId only. Later calls reuse that object
        // and the adUnitId they pass is only logged.
        if (mMaxRewardedAd == null) {
            mMaxRewardedAd = MaxRewardedAd.getInstance(adUnitId, mActivity);
        }
        mMaxRewardedAd.setListener(mMaxRewardedAdListener);
        mMaxRewardedAd.setRevenueListener(mMaxAdRevenueListener);
        mMaxRewardedAd.loadAd();
    }

    /**
     * Does nothing if no load has created the ad. It does not check readiness, so callers use
     * isRewardVideoAdReady first.
     */
    public void showRewardVideoAd() {
        if (mMaxRewardedAd != null) {
            mMaxRewardedAd.showAd();
        }
    }

    /**
     * Returns false before the first load, otherwise whatever the SDK reports for readiness.
     */
    public boolean isRewardVideoAdReady() {
        return !(mMaxRewardedAd == null) && mMaxRewardedAd.isReady();
    }

    public void loadInterAd(String adUnitId, LeyoInterAdCallback callback) {
        mLeyoInterAdCallback = callback;
        Logger.info("LeyoMax loadInterAd adUnitId: " + adUnitId);
        // As with the rewarded ad, only the first adUnitId is used to create the interstitial, and
        // later ids are ignored.
        if (mMaxInterstitialAd == null) {
            mMaxInterstitialAd = new MaxInterstitialAd(adUnitId, mActivity);
        }
        mMaxInterstitialAd.setListener(mInterAdListener);
        mMaxInterstitialAd.loadAd();
    }

    public void showInterAd() {
        if (mMaxInterstitialAd != null) {
            // Shown over the Activity stored by initSDK, not over the caller's current Activity.
            mMaxInterstitialAd.showAd(mActivity);
        }
    }

    public boolean isInterAdReady() {
        return !(mMaxInterstitialAd == null) && mMaxInterstitialAd.isReady();
    }

    /**
     * Each call builds a new MaxAdView and adds it straight to the content root, in place of the
     * one an earlier call left there. Nothing here is posted to the UI thread, so the caller must
     * already be on it.
     */
    public void loadBannerAd(String adUnitId, LeyoBannerAdCallback callback) {
        mBannerAdUnitId = adUnitId;
        mLeyoBannerAdCallback = callback;
        Logger.info("LeyoMax loadBannerAd adUnitId: " + adUnitId);
        // The previous banner is detached before it is destroyed. After hideBannerAd this check is
        // skipped because the view is already null.
        if (mMaxAdView != null && mRootView != null) {
            mRootView.removeView(mMaxAdView);
            mMaxAdView.destroy();
        }
        mMaxAdView = new MaxAdView(adUnitId, mActivity);
        mMaxAdView.setListener(mBannerListener);
        // A fixed banner height of 50 dp, converted to pixels for this device by DensityUtil.
        int height = DensityUtil.dip2px(mActivity, 50.0F);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
        );
        // Full width, pinned to the bottom centre of the content FrameLayout that the view is
        // added to below.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mMaxAdView.setLayoutParams(layoutParams);
        // The root is looked up again on each call, so a banner follows the content view of the
        // stored Activity.
        mRootView = mActivity.findViewById(android.R.id.content);
        mRootView.addView(mMaxAdView);
        // Added hidden so the ad loads without appearing until showBannerAd makes it visible.
        mMaxAdView.setVisibility(View.GONE);
        mMaxAdView.loadAd();
        // Auto refresh is stopped right after loading starts, so the banner keeps its first ad.
        mMaxAdView.stopAutoRefresh();
    }

    public void showBannerAd() {
        // Only changes visibility, on the UI thread. If hideBannerAd has destroyed the view,
        // nothing appears until loadBannerAd runs again.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaxAdView != null) {
                    mMaxAdView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void hideBannerAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ready flag is cleared even when there is no banner to remove.
                isBannerAdLoad = false;
                if (mMaxAdView != null && mRootView != null) {
                    if (mLeyoBannerAdCallback != null) {
                        // onBannerAdHidden is sent from here before the view is destroyed, in
                        // addition to any hidden event the SDK sends.
                        mLeyoBannerAdCallback.onBannerAdHidden();
                    }
                    mMaxAdView.setVisibility(View.GONE);
                    mRootView.removeView(mMaxAdView);
                    mMaxAdView.destroy();
                    // Setting the view to null turns showBannerAd into a no-op and makes the next
                    // loadBannerAd skip its removal step.
                    mMaxAdView = null;
                }
            }
        });

    }

    public boolean isBannerReady() {
        // True from the first successful load until hideBannerAd. It does not reflect visibility
        // or any later failed load.
        return isBannerAdLoad;
    }

    private double priceFormat(double value) {
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Replaces any earlier callback and takes effect from the next rewarded-ad revenue event.
     */
    public void setMaxAdRevenueCallback(LeyoMaxRevenuePaidCallback callback) {
        mLeyoMaxRevenuePaidCallback = callback;
    }

    // 是否已设置过参数
    private boolean hasSetDoNotSell = false;
    private boolean hasSetUserConsent = false;
    private boolean hasSetIsAgeRestrictedUser = false;
    /**
     * Each stored value counts only when its matching flag is set. Otherwise initSDK applies its
     * default: consent true, do-not-sell false and age-restricted false.
     */
    private boolean isDoNotSell;
    private boolean hasUserConsent;
    private boolean isAgeRestrictedUser;

    /**
     * Each of these three setters marks its flag and keeps the value, so initSDK applies it in
     * place of its default. After initSDK the value is applied at once through the stored Activity.
     */
    public void setDoNotSell(boolean isDoNotSell) {
        hasSetDoNotSell = true;
        this.isDoNotSell = isDoNotSell;
        // Before initSDK mActivity is null, so the value is only stored and is applied when
        // initSDK runs.
        if (mActivity != null) {
            AppLovinPrivacySettings.setDoNotSell(isDoNotSell, mActivity);
        }
    }

    public void setHasUserConsent(boolean hasUserConsent) {
        hasSetUserConsent = true;
        this.hasUserConsent = hasUserConsent;
        if (mActivity != null) {
            AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, mActivity);
        }
    }

    public void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        hasSetIsAgeRestrictedUser = true;
        this.isAgeRestrictedUser = isAgeRestrictedUser;
        if (mActivity != null) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, mActivity);
        }
    }
}
