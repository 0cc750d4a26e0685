/*
 * Keeps a PlaybackStateCompat shuffle mode and shows its icon. A tap toggles it and then reports
 * the new mode, while setState called from code only updates the icon.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

/**
 * Shows a PlaybackStateCompat shuffle mode. A tap switches between off and on and tells the
 * listener.
 */
public class ShuffleButton extends AppCompatImageView {

    public interface Listener {
        void onStateChanged(int state);
    }

    private int state = PlaybackStateCompat.SHUFFLE_MODE_NONE;
    private Listener listener;

    public ShuffleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        showState();
        setOnClickListener(v -> {
            // Any value other than none counts as on, so a tap from it goes to none.
            setState(state == PlaybackStateCompat.SHUFFLE_MODE_NONE
                    ? PlaybackStateCompat.SHUFFLE_MODE_ALL
                    : PlaybackStateCompat.SHUFFLE_MODE_NONE);
            if (listener != null) {
                // Sent after the state changes, so the listener gets the new mode.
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
        // Only none shows the off icon; every other mode shows on.
        setImageResource(state == PlaybackStateCompat.SHUFFLE_MODE_NONE
                ? R.drawable.ic_shuffle_off
                : R.drawable.ic_shuffle_on);
    }
}
