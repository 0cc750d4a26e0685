package com.zendafen.saphira.musicplayer.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the bottom of a view (the chat's input bar) above the soft keyboard. While the view is
 * attached, each layout of the window compares the view's bottom edge on screen with the bottom
 * of the visible window frame, and the part the keyboard covers is added to the view's bottom
 * padding.
 */
public class KeyboardUtil {

    private View decorView;
    private View contentView;
    private int basePaddingBottom;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);

        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        int covered = location[1] + contentView.getHeight() - visible.bottom;

        int paddingBottom = basePaddingBottom + Math.max(covered, 0);
        if (contentView.getPaddingBottom() != paddingBottom) {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), paddingBottom);
        }
    };

    public KeyboardUtil(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        this.basePaddingBottom = contentView.getPaddingBottom();

        // The view is not attached yet when the chat builds it; the listener is added to the
        // window's observer once it is, and removed when it leaves.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        });
    }
}
