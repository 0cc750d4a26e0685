/*
 * Draws a spinner of dots whose brightness turns with the drawable's level. draw reads the level
 * each time, and onLevelChange only asks for a redraw, so the level alone decides which dot leads.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Loading drawable: twelve dots on a circle, the brightest one going round. A progress bar
 * animates it through the drawable's level (0 to 10000 per turn).
 */
public class Circle extends Drawable {
    private static final int DOTS = 12;
    private static final int MAX_LEVEL = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept apart from the paint because draw overwrites the paint's alpha for every dot.
     */
    private int alpha = 255;

    public Circle() {
        paint.setColor(0xFF1E88E5);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        // A dot's radius is a twelfth of the shorter side, and the ring is inset by it so each dot
        // stays inside the bounds.
        float dotRadius = size / 12f;
        float ringRadius = size / 2f - dotRadius;
        // Maps level 0..10000 to a dot index 0..11; dividing by 10001 keeps level 10000 at 11,
        // e.g. level 5000 gives 60000 / 10001 = 5.
        int lead = getLevel() * DOTS / (MAX_LEVEL + 1);
        for (int i = 0; i < DOTS; i++) {
            // The leading dot is opaque; each one behind it is fainter.
            int behind = (lead - i + DOTS) % DOTS;
            // behind 0 draws at full alpha and behind 11 at a twelfth of it; with alpha 255 and
            // behind 3 this is 255 * 9 / 12 = 191.
            paint.setAlpha(alpha * (DOTS - behind) / DOTS);
            // Angle 0 is at the top; x uses sin and y uses minus cos, so index rises clockwise on
            // screen.
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(bounds.exactCenterX() + (float) (ringRadius * Math.sin(angle)),
                    bounds.exactCenterY() - (float) (ringRadius * Math.cos(angle)),
                    dotRadius, paint);
        }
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
