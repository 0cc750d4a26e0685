package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendafen.saphira.musicplayer.R;

/**
 * The picture shown where a list has nothing to show: the search prompt, or an empty result.
 */
public class EmptyImageView extends AppCompatImageView {

    public enum EmptyState {
        /**
         * Nothing searched yet: invites a search.
         */
        SEARCH,
        /**
         * A search or a playlist with no songs.
         */
        EMPTY
    }

    public EmptyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(EmptyState state) {
        if (state == EmptyState.SEARCH) {
            setImageResource(R.drawable.empty_search);
        } else {
            setImageResource(R.drawable.empty_list);
        }
    }
}
