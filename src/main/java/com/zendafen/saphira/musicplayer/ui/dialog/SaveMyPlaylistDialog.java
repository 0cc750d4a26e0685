package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zendafen.saphira.musicplayer.R;

/**
 * Asks for the name of a new playlist. OK hands the typed name to the listener as it is; the
 * caller decides what to do with it and closes the dialog.
 */
public class SaveMyPlaylistDialog extends BottomSheetDialogFragment {
    private OnActionListener onActionListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_save_my_playlist, container, false);

        EditText nameInput = view.findViewById(R.id.playlist_name);

        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onOk(nameInput.getText().toString());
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
        void onOk(String name);

        void onCancel();
    }
}
