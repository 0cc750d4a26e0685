/*
 * Inflates a dialog with OK and Cancel and passes each tap to a listener set from outside. Neither
 * button closes the dialog here, so closing it is left to the listener.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zendafen.saphira.musicplayer.R;

/**
 * Asks before one of my playlists is removed.
 */
public class ConfirmRemoveMyPlaylistDialog extends DialogFragment {
    /**
     * Held only in this field, not in arguments or saved state, so a dialog the system recreates
     * has no listener and its buttons do nothing.
     */
    private OnActionListener onActionListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_remove_my_playlist, container, false);

        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Without a listener the tap is ignored and the dialog stays open.
            if (onActionListener != null) {
                onActionListener.onOk();
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onCancel();
            }
        });

        return view;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onOk();

        void onCancel();
    }
}
