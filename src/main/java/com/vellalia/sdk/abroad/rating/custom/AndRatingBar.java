package com.vellalia.sdk.abroad.rating.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RatingBar;

import com.vellalia.sdk.abroad.R;
import com.vellalia.sdk.abroad.rating.RatingView;

/**
 * A RatingBar whose stars are tiles of the SDK's star image: filled stars in RatingView's star
 * colour, empty ones in its background colour. RatingView.showView must have run before this view
 * is inflated, since the colours come from its RatingParam.
 */
public class AndRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser);
    }

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                newTile(context, RatingView.getInstance().getBgColor()),
                new ClipDrawable(newTile(context, RatingView.getInstance().getStarColor()), Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
    }

    /**
     * Called on every rating change, whether from the user or from setRating.
     */
    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> listener.onRatingChanged(this, rating, fromUser));
    }

    /**
     * The star is mutated so that tinting one tile leaves the other alone.
     */
    private TileDrawable newTile(Context context, ColorStateList tint) {
        TileDrawable tile = new TileDrawable(context.getDrawable(R.drawable.leyo_rating_star).mutate());
        tile.setTileCount(getNumStars());
        tile.setTintList(tint);
        return tile;
    }
}
