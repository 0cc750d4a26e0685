package com.zendafen.saphira.musicplayer.utils;

import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;

/**
 * Tags songs into a chat input: the title goes in at the cursor, covered by a SongSpan.
 */
public class TagSongHandler {

    private EditText editText;

    public TagSongHandler(EditText editText) {
        this.editText = editText;
    }

    /**
     * Replaces the selection (or inserts at the cursor, or at the end when there is no cursor)
     * with the song's title and leaves the cursor after it. The span is exclusive at both ends,
     * so text typed next to the title is not part of the tag.
     */
    public void insert(Song song) {
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            start = text.length();
            end = start;
        }

        String title = song.getTitle();
        text.replace(start, end, title);
        int color = ContextCompat.getColor(editText.getContext(), R.color.chat_song_tag);
        text.setSpan(new SongSpan(song, color), start, start + title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setSelection(start + title.length());
    }
}
