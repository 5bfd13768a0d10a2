/*
 * Shows a rating prompt and, for high ratings or when the real view is requested, starts the
 * Google Play in-app review flow. showView stores the parameters and both listeners in fields of
 * the shared instance. showDialog then either reports 0 and goes straight to review, or builds a
 * custom dialog whose star bar reports the rating, closes the dialog and, for 4 or more, starts
 * review. launchGooglePlay reports the end or the error of the flow through the stored review
 * listener. Callbacks read these fields when they fire, so a later showView replaces the listeners
 * that a pending flow will call.
 */
package com.vellalia.sdk.abroad.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;
import com.vellalia.sdk.abroad.utils.DensityUtil;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.utils.ResourceUtil;

public class RatingView {
    private static RatingView instance = null;
    /**
     * Holds the custom dialog while it is on screen and is reset to null once a rating arrives.
     */
    private AlertDialog mRatingDialog = null;
    private RatingParam mRatingParam;
    private LeyoRatingCallback mLeyoRatingCallback;
    private LeyoGooglePlayReviewListener mLeyoGooglePlayReviewListener;

    /**
     * Created lazily on the first call; it locks on LeyoRating.class, the same object LeyoRating
     * uses.
     */
    public static RatingView getInstance() {
        if (instance == null) {
            synchronized (LeyoRating.class) {
                instance = new RatingView();
            }
        }
        return instance;
    }

    public void showView(Activity activity, RatingParam ratingParam, LeyoRatingCallback leyoRatingCallback, LeyoGooglePlayReviewListener googlePlayReviewListener) {
        mRatingParam = ratingParam;
        // A null param is logged and nothing is shown. The listener fields are assigned only after
        // this check, so those from an earlier call stay in place.
        if (mRatingParam == null) {
            Logger.error("RatingParam is NULL");
            return;
        }
        mLeyoRatingCallback = leyoRatingCallback;
        mLeyoGooglePlayReviewListener = googlePlayReviewListener;
        showDialog(activity);
    }

    private void showDialog(Activity activity) {

        // In this path no stars are shown, so the callback receives 0 before the review flow is
        // requested.
        if (mRatingParam.isShowRealRatingView) {
            if (mLeyoRatingCallback != null) {
                mLeyoRatingCallback.onRatingResult(0);
            }
            launchGooglePlay(activity);
        } else {

            int ratingThemeId = ResourceUtil.getStyleId(activity, "protocolDialog");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, ratingThemeId);
            mRatingDialog = dialogBuilder.create();
            // The dialog is shown before its window content is set. The content view and the
            // findViewById lookups below depend on that window being set up.
            mRatingDialog.show();
            mRatingDialog.getWindow().setGravity(Gravity.CENTER);
            mRatingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mRatingDialog.getWindow().setContentView(ResourceUtil.getLayoutId(activity, "leyo_rating_view"));
            mRatingDialog.setCanceledOnTouchOutside(false);
            // Back is consumed and outside touches do not cancel, so the shown code closes the
            // dialog only from the rating bar; other keys pass through.
            mRatingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            RelativeLayout rl_rating_view_conten = mRatingDialog.findViewById(ResourceUtil.getId(activity, "rl_rating_view_conten"));
            DisplayMetrics d = activity.getApplicationContext().getResources().getDisplayMetrics();// 获取屏幕宽、高用
            int max_width = d.widthPixels;
            int max_height = d.heightPixels;
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) rl_rating_view_conten.getLayoutParams();
//考虑到横竖屏切换的时候要动态设置xml布局的宽高，所以这里要注意
            int orientation = activity.getResources().getConfiguration().orientation;
            // Sizes follow the current orientation. For a 1080x1920 portrait screen the height is
            // 1920/3 = 640, and the width is 1080 less 30dp. For 1920x1080 landscape the width is
            // 1920/2 = 960.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentParams.width = max_width - DensityUtil.dip2px(activity, 30);//竖屏，控件宽度为屏宽减去30dp
                contentParams.height = max_height / 3;//竖屏，控件高度为屏高的1/3
            } else {
                contentParams.width = max_width / 2;// 横屏，控件宽度为屏宽的1/2
                contentParams.height = max_height - DensityUtil.dip2px(activity, 100);// 横屏，控件高度为屏高减去100dp
            }
            rl_rating_view_conten.setLayoutParams(contentParams);
            TextView tv_rating_title = mRatingDialog.findViewById(ResourceUtil.getId(activity, "tv_rating_title"));
            tv_rating_title.setText(mRatingParam.mTitle);
            TextView tv_rating_des = mRatingDialog.findViewById(ResourceUtil.getId(activity, "tv_rating_des"));
            tv_rating_des.setText(mRatingParam.mMessage);

            AndRatingBar starRatingBar = mRatingDialog.findViewById(ResourceUtil.getId(activity, "custom_rating_bar"));
            // The listener captures this dialog in a local, so it dismisses the dialog it belongs
            // to even if a later showView has replaced mRatingDialog.
            final AlertDialog ratingDialog = mRatingDialog;
            starRatingBar.setOnRatingChangeListener(new AndRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(AndRatingBar simpleRatingBar, float rating, boolean fromUser) {
                    Logger.info("rating num: " + rating);

                    if (mLeyoRatingCallback != null) {
                        mLeyoRatingCallback.onRatingResult(rating);
                    }
                    // Any rating change, whether from the user or not, reports the value,
                    // dismisses this bar's own dialog and clears the reference. Only ratings of 4
                    // or more go on to the Play review flow.
                    ratingDialog.dismiss();
                    mRatingDialog = null;
                    // For example, 4.0 or 4.5 leads to the review flow, while 3.5 only closes the
                    // dialog.
                    if (rating >= 4) {
                        launchGooglePlay(activity);
                    }
                }
            });
        }

    }

    private void launchGooglePlay(Activity activity) {
        // The Play review calls and the listener callbacks are started from the activity's UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewManager manager = ReviewManagerFactory.create(activity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                // Both tasks are asynchronous: a successful request yields the ReviewInfo needed
                // to launch the flow.
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(flowTask -> {
                            // The flow has finished.

                            Logger.info("------->>>>>>>>review launchReviewFlow Complete...........isSuccessful: " + flowTask.isSuccessful());
                            Logger.info("------->>>>>>>>review launchReviewFlow Complete...........isComplete: " + flowTask.isComplete());

                            // This is called whenever the launch task completes, whatever
                            // isSuccessful reports.
                            if (mLeyoGooglePlayReviewListener != null) {
                                mLeyoGooglePlayReviewListener.OnCompleteListener();
                            }

                        });
                    } else {
                        // On a failed request the exception's message is logged and passed to
                        // OnErrorListener, and no flow is launched.
                        String msg = task.getException().getMessage();
                        Logger.error("------->>>>>>>>review Exception...........msg: " + msg);

                        if (mLeyoGooglePlayReviewListener != null) {
                            mLeyoGooglePlayReviewListener.OnErrorListener(msg);
                        }
                    }
                });
            }
        });
    }


    /**
     * This reads mRatingParam, so it depends on showView having stored a non-null param.
     */
    public ColorStateList getStarColor() {

        return ColorStateList.valueOf(mRatingParam.mStarColor);
    }

    /**
     * A fixed background color, independent of RatingParam.
     */
    public ColorStateList getBgColor() {
        return ColorStateList.valueOf(Color.parseColor("#AFAEAE"));
    }

}
