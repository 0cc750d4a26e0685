/*
 * Bottom sheet showing the playlist name passed to the constructor, with one remove button whose
 * tap goes to the listener. The sheet does not close itself on the tap.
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
 * Options for one of my playlists; its one action removes the playlist.
 */
public class LocalPlaylistOptionsDialog extends BottomSheetDialogFragment {
    /**
     * Kept only in this field, not in fragment arguments.
     */
    private final String name;
    private OnActionListener onActionListener;

    public LocalPlaylistOptionsDialog(String name) {
        this.name = name;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_local_playlist_options, container, false);

        TextView titleView = view.findViewById(R.id.title);
        // Shows the name as given; a null name leaves the title empty.
        titleView.setText(name);

        view.findViewById(R.id.btn_remove).setOnClickListener(v -> {
            // Without a listener the tap does nothing.
            if (onActionListener != null) {
                onActionListener.onRemove();
            }
        });

        return view;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onRemove();
    }
}
