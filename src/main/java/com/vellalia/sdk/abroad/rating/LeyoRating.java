/*
 * Entry point that hands a rating request straight to the shared RatingView, which does all the
 * display and review work.
 */
package com.vellalia.sdk.abroad.rating;

import android.app.Activity;

import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;

public class LeyoRating {

    private Activity mActivity;
    private static LeyoRating instance = null;

    /**
     * Created lazily on the first call and reused afterwards; the lock object is shared with
     * RatingView.
     */
    public static LeyoRating getInstance() {
        if (instance == null) {
            synchronized (LeyoRating.class) {
                instance = new LeyoRating();
            }
        }
        return instance;
    }


    public void show(Activity activity, RatingParam ratingParam, LeyoRatingCallback leyoRatingCallback, LeyoGooglePlayReviewListener googlePlayReviewListener) {
        RatingView.getInstance().showView(activity, ratingParam, leyoRatingCallback, googlePlayReviewListener);
    }

}
