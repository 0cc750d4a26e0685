/*
 * Builds a bottom sheet of song actions headed by the song title. Three buttons call the
 * OnActionListener. The remove-from-recent button calls a separate OnRemoveFromRecentListener, so
 * callers that never show recent songs need not implement it. Each click is ignored while its
 * listener is unset, and no button closes the sheet itself.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.SongType;

/**
 * Options for one song: add to favourites, add to a playlist, share; remove-from-recent is shown
 * for SongType.RECENT only. The caller does the work in its listeners.
 */
public class SongOptionsDialog extends BottomSheetDialogFragment {
    private final String title;
    /**
     * SERVER unless setSongType is called. It is read only when the view is created, so it must be
     * set before the sheet is shown to affect the remove button.
     */
    private SongType songType = SongType.SERVER;
    private OnActionListener onActionListener;
    private OnRemoveFromRecentListener onRemoveFromRecentListener;

    public SongOptionsDialog(String title) {
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_song_options, container, false);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        view.findViewById(R.id.btn_add_to_favorite).setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onAddToFavorite();
            }
        });

        view.findViewById(R.id.btn_add_to_playlist).setOnClickListener(v -> {
            if (onActionListener != null) {
                // The add-to-playlist button reports through onAddTo.
                onActionListener.onAddTo();
            }
        });

        view.findViewById(R.id.btn_share).setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onShare();
            }
        });

        View removeFromRecent = view.findViewById(R.id.btn_remove_from_recent);
        // GONE rather than INVISIBLE, so the button takes no space for other song types.
        removeFromRecent.setVisibility(songType == SongType.RECENT ? View.VISIBLE : View.GONE);
        // Set even when the button is hidden; a GONE view receives no taps.
        removeFromRecent.setOnClickListener(v -> {
            if (onRemoveFromRecentListener != null) {
                onRemoveFromRecentListener.onRemoveFromRecent();
            }
        });

        return view;
    }

    /**
     * Has no effect on a view that already exists, because visibility is set only in onCreateView.
     */
    public void setSongType(SongType songType) {
        this.songType = songType;
    }

    public SongType getSongType() {
        return songType;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void setOnRemoveFromRecentListener(OnRemoveFromRecentListener onRemoveFromRecentListener) {
        this.onRemoveFromRecentListener = onRemoveFromRecentListener;
    }

    public interface OnActionListener {
        void onAddToFavorite();

        void onAddTo();

        void onShare();
    }

    public interface OnRemoveFromRecentListener {
        void onRemoveFromRecent();
    }
}
