/*
 * Collects a song title and sends it through RequestService.requestSong, with the session user's
 * API token when one exists. onCreate focuses the text field and opens the soft keyboard. The
 * submit handler blocks repeat taps and shows a spinner until the callback arrives, and both
 * outcomes restore the controls and close the dialog.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.github.ybq.android.spinkit.SpinKitView;

public class RequestSongDialog extends Dialog {
    /**
     * Kept for SharedPrefHelper, the input method service and toast text.
     */
    final Context context;

    public RequestSongDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request_song);

        TextView closeBtn = findViewById(R.id.btn_close);
        TextView submitBtn = findViewById(R.id.btn_submit);
        EditText editText = findViewById(R.id.song_title);
        SpinKitView loading = findViewById(R.id.loading);

        closeBtn.setOnClickListener(view -> {
            dismiss();
        });

        editText.requestFocus();

        // Zero delay still defers the keyboard request to a later pass of the message queue
        // instead of running it inside onCreate; the null check covers a missing input service.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.showSoftInput(editText, 0);
                }
            }
        }, 0);

        submitBtn.setOnClickListener(view -> {
            String songTitle = editText.getText().toString();
            // Blank or whitespace-only input is ignored and leaves the dialog open; the title sent
            // is the trimmed text.
            if (songTitle.trim().equals("")) {
                return;
            }

            // Without a session user the request is sent with a null token.
            String apiToken = null;
            User sessionUser = SharedPrefHelper.getInstance(context).getSessionUser();

            if (sessionUser != null) {
                apiToken = sessionUser.getApiToken();
            }

            // Disabling clicks stops duplicate requests while one is pending; both callbacks
            // re-enable it.
            submitBtn.setClickable(false);
            loading.setVisibility(View.VISIBLE);

            RequestService.getInstance(null).requestSong(apiToken, songTitle.trim(), new APICallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    Toast.makeText(context, context.getText(R.string.dialog_request_song_success), Toast.LENGTH_SHORT).show();
                    loading.setVisibility(View.GONE);
                    submitBtn.setClickable(true);
                    RequestSongDialog.this.dismiss();
                }

                @Override
                public void onError(NetworkError error) {
                    loading.setVisibility(View.GONE);
                    submitBtn.setClickable(true);
                    RequestSongDialog.this.dismiss();
                }
            });
        });
    }

    public interface DialogListener {
        void onOk();
    }
}
