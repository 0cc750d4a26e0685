/*
 * Shows a plain dialog with close, more and OK buttons. A tap calls the matching method on the
 * listener set through setListener, if there is one, and then dismisses the dialog.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zendafen.saphira.musicplayer.R;

/**
 * Tells the user the app is moving to a new version. Each button tells the listener, then closes
 * the dialog.
 */
public class MigrateDialog extends Dialog {
    /**
     * Null until setListener is called, and the buttons still dismiss the dialog without it. The
     * click lambdas read it at tap time, so a listener set after show still takes effect.
     */
    private DialogListener listener;

    public MigrateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_migrate);

        TextView btnClose = findViewById(R.id.btn_close);
        TextView btnMore = findViewById(R.id.btn_more);
        TextView btnOk = findViewById(R.id.btn_ok);

        btnClose.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
            dismiss();
        });

        btnMore.setOnClickListener(view -> {
            if (listener != null) {
                listener.onMore();
            }
            dismiss();
        });

        btnOk.setOnClickListener(view -> {
            if (listener != null) {
                listener.onOk();
            }
            dismiss();
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog calls each method before it dismisses itself.
     */
    public interface DialogListener {
        void onClose();

        void onMore();

        void onOk();
    }
}
