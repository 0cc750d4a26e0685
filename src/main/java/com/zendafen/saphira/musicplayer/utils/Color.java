package com.zendafen.saphira.musicplayer.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.zendafen.saphira.musicplayer.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Colours taken from artwork.
 */
public class Color {

    /**
     * Loads the image at url, scaled to size x size pixels, and gives view a top-to-bottom
     * gradient background from the image's average colour to a darker shade of it. A failed
     * load leaves the background unchanged.
     */
    public static void loadBgBannerAverage(int size, View view, String url) {
        // Picasso rejects an empty path; playlists made on the device keep "" as their image.
        if (url == null || url.isEmpty()) {
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                int average = getAverageColor(bitmap);
                GradientDrawable background = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{darken(average, 0.8f), darken(average, 0.4f)});
                view.setBackground(background);
                view.setTag(R.id.tag_bg_target, null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                view.setTag(R.id.tag_bg_target, null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds targets weakly, so the view keeps this one until the load ends.
        view.setTag(R.id.tag_bg_target, target);
        Picasso.get().load(url).resize(size, size).centerCrop().into(target);
    }

    /**
     * The mean of the bitmap's opaque colour channels, each pixel weighted by its alpha.
     */
    private static int getAverageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long red = 0;
        long green = 0;
        long blue = 0;
        long weight = 0;
        for (int pixel : pixels) {
            int alpha = android.graphics.Color.alpha(pixel);
            red += (long) android.graphics.Color.red(pixel) * alpha;
            green += (long) android.graphics.Color.green(pixel) * alpha;
            blue += (long) android.graphics.Color.blue(pixel) * alpha;
            weight += alpha;
        }
        if (weight == 0) {
            return android.graphics.Color.BLACK;
        }
        return android.graphics.Color.rgb((int) (red / weight), (int) (green / weight), (int) (blue / weight));
    }

    /**
     * Multiplies each channel by factor (0 gives black, 1 keeps the colour).
     */
    private static int darken(int color, float factor) {
        return android.graphics.Color.rgb(
                (int) (android.graphics.Color.red(color) * factor),
                (int) (android.graphics.Color.green(color) * factor),
                (int) (android.graphics.Color.blue(color) * factor));
    }
}
