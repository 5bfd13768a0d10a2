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
 * A drawable that keeps its alpha, colour filter and tint, and hands subclasses a canvas moved to
 * the top-left corner of the bounds.
 */
public abstract class BaseDrawable extends Drawable {

    protected int mAlpha = 255;

    private ColorFilter mColorFilter;
    private ColorFilter mTintFilter;

    /**
     * Draws the content into a width x height area whose origin is the top-left of the bounds.
     */
    protected abstract void onDraw(Canvas canvas, int width, int height);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        onDraw(canvas, bounds.width(), bounds.height());
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        invalidateSelf();
    }

    /**
     * Tints with the list's default colour in SRC_IN mode.
     */
    @Override
    public void setTintList(ColorStateList tint) {
        mTintFilter = new PorterDuffColorFilter(tint.getDefaultColor(), PorterDuff.Mode.SRC_IN);
        invalidateSelf();
    }

    /**
     * The colour filter if one is set, else the tint's filter, else null.
     */
    protected ColorFilter getColorFilterForDrawing() {
        return mColorFilter != null ? mColorFilter : mTintFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
