/*
 * Bottom sheet showing the song title passed to the constructor, with remove and share buttons
 * whose taps go to one listener. Neither tap closes the sheet here.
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

/**
 * Options for a song stored in one of my playlists: remove it from the playlist, or share it.
 */
public class LocalSongOptionsDialog extends BottomSheetDialogFragment {
    /**
     * Kept only in this field, not in fragment arguments.
     */
    private final String title;
    private OnActionListener onActionListener;

    public LocalSongOptionsDialog(String title) {
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_local_song_options, container, false);

        TextView titleView = view.findViewById(R.id.title);
        // Shows the title as given; a null title leaves it empty.
        titleView.setText(title);

        view.findViewById(R.id.btn_remove).setOnClickListener(v -> {
            // Without a listener both buttons do nothing.
            if (onActionListener != null) {
                onActionListener.onRemove();
            }
        });

        view.findViewById(R.id.btn_share).setOnClickListener(v -> {
            // Share is only reported; the listener decides what is shared.
            if (onActionListener != null) {
                onActionListener.onShare();
            }
        });

        return view;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onRemove();

        void onShare();
    }
}
