/*
 * Draws two discs on one centre whose radii always add up to half the shorter side, driven by the
 * drawable's level. draw reads the level each time, and level changes only trigger a redraw.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Loading drawable: two see-through discs on one centre, one growing while the other shrinks. A
 * progress bar animates it through the drawable's level (0 to 10000 per cycle).
 */
public class DoubleBounce extends Drawable {
    private static final int MAX_LEVEL = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stored apart from the paint because draw sets the paint's alpha itself.
     */
    private int alpha = 255;

    public DoubleBounce() {
        paint.setColor(0xFF1E88E5);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // scale is 1 at level 0, 0 at level 5000 and 1 again at 10000; e.g. level 2500 gives 0.5 +
        // 0.5 * cos(π/2) = 0.5, so both discs are half size.
        float scale = (float) (0.5 + 0.5 * Math.cos(2 * Math.PI * getLevel() / MAX_LEVEL));
        // Both discs use 60% of the set alpha, so the part where they overlap looks denser.
        paint.setAlpha(alpha * 6 / 10);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * scale, paint);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * (1 - scale), paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
