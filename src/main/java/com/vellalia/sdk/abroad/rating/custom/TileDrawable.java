/*
 * Draws one wrapped drawable repeatedly across its bounds, scaled so that each copy fills the full
 * height. With a negative tile count, which is the default, it lays copies edge to edge from the
 * left until the width is covered, and the last copy may overrun it. Otherwise it centers exactly
 * that many copies in equal slots, and a count of zero draws nothing.
 */
package com.vellalia.sdk.abroad.rating.custom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TileDrawable extends BaseDrawable {

    private int mTileCount = -1;

    private Drawable mDrawable;

    public TileDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public int getTileCount() {
        return mTileCount;
    }

    public void setTileCount(int count) {
        mTileCount = count;
        invalidateSelf();
    }

    /**
     * This swaps in the mutated wrapped drawable, so that the alpha and color filter set during
     * drawing do not change other drawables that share its state.
     */
    @Override
    public Drawable mutate() {
        mDrawable = mDrawable.mutate();

        return this;
    }

    @Override
    protected void onDraw(Canvas canvas, int width, int height) {

        mDrawable.setAlpha(mAlpha);

        ColorFilter colorFilter = getColorFilterForDrawing();
        if (colorFilter != null) {
            mDrawable.setColorFilter(colorFilter);
        }

        int drawableHeight = mDrawable.getIntrinsicHeight();
        float scaleY = (float) height / drawableHeight;
        canvas.scale(scaleY, scaleY);

        // Width is converted into the scaled units. With a height of 48 and an intrinsic height of
        // 24 the scale is 2, so a width of 200 becomes 100. With 5 tiles each slot is 20 wide, and
        // a 24-wide tile 0 centers at 10, spanning -2 to 22.
        float tempWidth = width / scaleY;
        if (mTileCount < 0) {
            int drawableWidth = mDrawable.getIntrinsicWidth();
            int x = 0;
            while (x < tempWidth) {
                Rect bounds = new Rect(x, 0, x + drawableWidth, drawableHeight);
                mDrawable.setBounds(bounds);
                mDrawable.draw(canvas);
                x += drawableWidth;
            }
        } else {
            float fw = tempWidth / mTileCount;
            for (int i = 0; i < mTileCount; i++) {
                int drawableWidth = mDrawable.getIntrinsicWidth();
                float centerX = (i + 0.5f) * fw;
                Rect bounds = new Rect(Math.round(centerX - drawableWidth / 2.0f), 0,
                        Math.round(centerX + drawableWidth / 2.0f), drawableHeight);
                mDrawable.setBounds(bounds);
                mDrawable.draw(canvas);
            }
        }
    }
}
