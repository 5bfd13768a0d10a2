package com.vellalia.sdk.abroad.rating.custom;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that keeps its own alpha, colour filter and tint, and hands subclasses a canvas
 * already moved to the top-left corner of the bounds.
 */
public abstract class BaseDrawable extends Drawable {

    protected int mAlpha = 255;

    private ColorFilter mColorFilter;
    private ColorStateList mTintList;
    private PorterDuff.Mode mTintMode = PorterDuff.Mode.SRC_IN;
    private PorterDuffColorFilter mTintFilter;
    private int mTintColor;
    private PorterDuff.Mode mTintFilterMode;

    /**
     * Draws the content into a width x height area whose origin is the top-left of the bounds.
     */
    protected abstract void onDraw(Canvas canvas, int width, int height);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        onDraw(canvas, bounds.width(), bounds.height());
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        if (mAlpha != alpha) {
            mAlpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return mColorFilter;
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mTintList = tint;
        updateTintFilter();
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mTintMode = tintMode;
        updateTintFilter();
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return mTintList != null && mTintList.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return updateTintFilter();
    }

    /**
     * The explicit colour filter if one is set, else the tint's filter, else null.
     */
    protected ColorFilter getColorFilterForDrawing() {
        return mColorFilter != null ? mColorFilter : mTintFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Rebuilds the tint filter for the current state; returns true when it changed.
     */
    private boolean updateTintFilter() {
        if (mTintList == null || mTintMode == null) {
            boolean changed = mTintFilter != null;
            mTintFilter = null;
            return changed;
        }
        int color = mTintList.getColorForState(getState(), mTintList.getDefaultColor());
        if (mTintFilter != null && color == mTintColor && mTintMode == mTintFilterMode) {
            return false;
        }
        mTintColor = color;
        mTintFilterMode = mTintMode;
        mTintFilter = new PorterDuffColorFilter(color, mTintMode);
        return true;
    }
}
