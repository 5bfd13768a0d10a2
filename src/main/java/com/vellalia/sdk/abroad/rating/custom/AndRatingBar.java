package com.vellalia.sdk.abroad.rating.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RatingBar;

import com.vellalia.sdk.abroad.rating.RatingView;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.utils.ResourceUtil;

/**
 * A RatingBar whose stars are tiles of the SDK's star image: the filled part in
 * RatingView's star colour, the empty part in its background colour. RatingView.showView must
 * have run before this view is created, since the colours come from its RatingParam.
 */
public class AndRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser);
    }

    private OnRatingChangeListener mOnRatingChangeListener;
    private OnRatingBarChangeListener mOnRatingBarChangeListener;

    private TileDrawable mProgressTile;
    private TileDrawable mSecondaryTile;
    private TileDrawable mBackgroundTile;

    public AndRatingBar(Context context) {
        this(context, null);
    }

    public AndRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.ratingBarStyle);
    }

    public AndRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStars(context);
        // RatingBar reports a user's choice when the touch ends, and any other change at once.
        super.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (mOnRatingBarChangeListener != null) {
                    mOnRatingBarChangeListener.onRatingChanged(ratingBar, rating, fromUser);
                }
                if (mOnRatingChangeListener != null) {
                    mOnRatingChangeListener.onRatingChanged(AndRatingBar.this, rating, fromUser);
                }
            }
        });
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mOnRatingChangeListener = listener;
    }

    /**
     * Kept beside the OnRatingChangeListener rather than replacing the internal one.
     */
    @Override
    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        mOnRatingBarChangeListener = listener;
    }

    @Override
    public OnRatingBarChangeListener getOnRatingBarChangeListener() {
        return mOnRatingBarChangeListener;
    }

    @Override
    public void setNumStars(int numStars) {
        super.setNumStars(numStars);
        // Called from RatingBar's constructor too, before the tiles exist.
        if (mProgressTile != null) {
            int count = getNumStars();
            mProgressTile.setTileCount(count);
            mSecondaryTile.setTileCount(count);
            mBackgroundTile.setTileCount(count);
            requestLayout();
        }
    }

    /**
     * Makes the bar as wide as numStars square-ish tiles of the measured height.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mProgressTile == null) {
            return;
        }
        Drawable star = mProgressTile.getDrawable();
        int starWidth = star.getIntrinsicWidth();
        int starHeight = star.getIntrinsicHeight();
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (starWidth <= 0 || starHeight <= 0 || contentHeight <= 0) {
            return;
        }
        int width = Math.round((float) contentHeight * starWidth / starHeight * getNumStars())
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0), getMeasuredHeightAndState());
    }

    private void setupStars(Context context) {
        int starId = ResourceUtil.getDrawableId(context, "leyo_rating_star");
        if (starId == 0) {
            Logger.error("AndRatingBar: drawable leyo_rating_star not found, keeping the default stars");
            return;
        }
        ColorStateList starColor = RatingView.getInstance().getStarColor();
        ColorStateList bgColor = RatingView.getInstance().getBgColor();

        mBackgroundTile = newTile(context, starId, bgColor);
        mSecondaryTile = newTile(context, starId, bgColor);
        mProgressTile = newTile(context, starId, starColor);

        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                mBackgroundTile,
                new ClipDrawable(mSecondaryTile, Gravity.START, ClipDrawable.HORIZONTAL),
                new ClipDrawable(mProgressTile, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        setProgressDrawable(layers);
    }

    /**
     * Each tile gets its own mutated copy of the star, so tinting one leaves the others alone.
     */
    private TileDrawable newTile(Context context, int starId, ColorStateList tint) {
        Drawable star = context.getResources().getDrawable(starId, context.getTheme()).mutate();
        TileDrawable tile = new TileDrawable(star);
        tile.setTileCount(getNumStars());
        tile.setTintList(tint);
        return tile;
    }
}
