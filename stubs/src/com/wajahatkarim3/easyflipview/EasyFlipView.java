// Stand-in for the EasyFlipView library, which the package registry doesn't serve.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for EasyFlipView (the library is not served by the package registry).
 * A two-sided container: as in the library, the first child is the back side and the second
 * child the front side. Only the current side is visible; {@link #flipTheView()} switches sides
 * at once (no animation) and then tells the flip listener.
 */
public class EasyFlipView extends FrameLayout {

    public enum FlipState {
        FRONT_SIDE, BACK_SIDE
    }

    public interface OnFlipAnimationListener {
        void onViewFlipCompleted(EasyFlipView easyFlipView, FlipState newCurrentSide);
    }

    private FlipState currentFlipState = FlipState.FRONT_SIDE;
    private boolean flipEnabled = true;
    private boolean flipOnTouch = true;
    private OnFlipAnimationListener onFlipListener;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showCurrentSide();
    }

    public FlipState getCurrentFlipState() {
        return currentFlipState;
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    public void setFlipOnTouch(boolean flipOnTouch) {
        this.flipOnTouch = flipOnTouch;
    }

    public void setOnFlipListener(OnFlipAnimationListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    /**
     * Shows the other side. Does nothing while flipping is disabled or the view lacks its two
     * sides.
     */
    public void flipTheView() {
        if (!flipEnabled || getChildCount() < 2) {
            return;
        }
        currentFlipState = currentFlipState == FlipState.FRONT_SIDE
                ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        showCurrentSide();
        if (onFlipListener != null) {
            onFlipListener.onViewFlipCompleted(this, currentFlipState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (flipEnabled && flipOnTouch) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                flipTheView();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showCurrentSide() {
        if (getChildCount() < 2) {
            return;
        }
        boolean front = currentFlipState == FlipState.FRONT_SIDE;
        getChildAt(0).setVisibility(front ? View.GONE : View.VISIBLE);
        getChildAt(1).setVisibility(front ? View.VISIBLE : View.GONE);
    }
}
