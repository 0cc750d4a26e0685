/*
 * Keeps a PlaybackStateCompat repeat mode and shows its icon. A tap moves the mode on and then
 * reports it, while setState called from code only updates the icon.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

/**
 * Shows a PlaybackStateCompat repeat mode. A tap moves to the next mode (off, all, one, off ...)
 * and tells the listener.
 */
public class RepeatButton extends AppCompatImageView {

    public interface Listener {
        void onStateChanged(int state);
    }

    /**
     * Starts at none, which init shows as the off icon.
     */
    private int state = PlaybackStateCompat.REPEAT_MODE_NONE;
    private Listener listener;

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        showState();
        setOnClickListener(v -> {
            // Anything that is neither none nor all, such as one or an unknown value, goes back to
            // none.
            if (state == PlaybackStateCompat.REPEAT_MODE_NONE) {
                setState(PlaybackStateCompat.REPEAT_MODE_ALL);
            } else if (state == PlaybackStateCompat.REPEAT_MODE_ALL) {
                setState(PlaybackStateCompat.REPEAT_MODE_ONE);
            } else {
                setState(PlaybackStateCompat.REPEAT_MODE_NONE);
            }
            if (listener != null) {
                // Reported after setState, so the listener gets the mode just chosen.
                listener.onStateChanged(state);
            }
        });
    }

    public void setState(int state) {
        this.state = state;
        showState();
    }

    public int getState() {
        return state;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showState() {
        // Any mode other than none and one shows the all icon.
        if (state == PlaybackStateCompat.REPEAT_MODE_NONE) {
            setImageResource(R.drawable.ic_repeat_off);
        } else if (state == PlaybackStateCompat.REPEAT_MODE_ONE) {
            setImageResource(R.drawable.ic_repeat_one);
        } else {
            setImageResource(R.drawable.ic_repeat_all);
        }
    }
}
