/*
 * Tests the rating dialog. The game's review call shows the title, the message and five stars, and
 * showRating drives LeyoGameSDK.showRatingView directly on a bare Activity. The rating callback
 * and the Play review listener both append to results, so their order is checked as one string.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;
import com.vellalia.sdk.abroad.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RatingTest extends GameTestBase {

    private final List<String> results = new ArrayList<>();

    @Test
    public void reviewShowsTheDialogWithFiveStars() {
        startGame();
        QdSdk.getInstance().review("Enjoying the game?", "Tell us");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying the game?", text(dialog, "tv_rating_title"));
        assertEquals("Tell us", text(dialog, "tv_rating_des"));
        assertEquals(5, ratingBar(dialog).getNumStars());
    }

    @Test
    public void fourStarsOrMoreCloseTheDialogAndStartTheReview() {
        Dialog dialog = showRating(false);
        // Setting 5 stars is expected to close the dialog, report the score, and then report the
        // review as complete, in that order.
        ratingBar(dialog).setRating(5);
        assertFalse(dialog.isShowing());
        assertEquals("[rated 5.0, review complete]", results.toString());
    }

    @Test
    public void fewerStarsOnlyCloseTheDialog() {
        Dialog dialog = showRating(false);
        // Below four stars only the score is reported, and no review follows.
        ratingBar(dialog).setRating(2);
        assertFalse(dialog.isShowing());
        assertEquals("[rated 2.0]", results.toString());
    }

    @Test
    public void realRatingModeGoesStraightToTheReview() {
        // With the real rating view no dialog is shown, so getLatestDialog gives null. The score
        // 0.0 is reported before the review completes.
        assertNull(showRating(true));
        assertEquals("[rated 0.0, review complete]", results.toString());
    }

    private Dialog showRating(boolean real) {
        // This is a fresh plain Activity, so the rating view needs no game start or login.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingParam param = new RatingParam.Builder().isShowRealRatingView(real).setTitle("t").setMessage("m")
                .setStarColor(Color.YELLOW).build();
        LeyoGameSDK.getInstance().showRatingView(activity, param, new LeyoRatingCallback() {
            @Override
            public void onRatingResult(float score) {
                results.add("rated " + score);
            }
        }, new LeyoGooglePlayReviewListener() {
            @Override
            public void OnCompleteListener() {
                results.add("review complete");
            }

            @Override
            public void OnErrorListener(String msg) {
                results.add("review error " + msg);
            }
        });
        // This is null when showRatingView opened no dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, String id) {
        // View ids are looked up by resource name at run time through ResourceUtil.
        return ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id))).getText().toString();
    }

    private static AndRatingBar ratingBar(Dialog dialog) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "custom_rating_bar"));
    }
}
