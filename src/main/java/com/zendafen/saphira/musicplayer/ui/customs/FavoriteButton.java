/*
 * Keeps a favourite flag and shows the matching icon. A tap flips the flag through setState and
 * then notifies the listener, while setState called from code changes only the icon.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

/**
 * The heart of the player. A tap flips it and reports the new state to the listener.
 */
public class FavoriteButton extends AppCompatImageView {

    public interface Listener {
        void onStateChanged(boolean isFavorite);
    }

    private boolean isFavorite;
    private Listener listener;

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The flag starts false, so the off icon shows from creation.
        showState();
        setOnClickListener(v -> {
            // The flag changes before the listener runs, so it receives the new value.
            setState(!isFavorite);
            if (listener != null) {
                listener.onStateChanged(isFavorite);
            }
        });
    }

    public void setState(boolean isFavorite) {
        this.isFavorite = isFavorite;
        showState();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showState() {
        setImageResource(isFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
    }
}
