package com.zendafen.saphira.musicplayer.utils;

import android.text.style.ForegroundColorSpan;

import com.zendafen.saphira.musicplayer.models.entities.Song;

/**
 * Marks a song's title tagged into the chat input. The text is drawn in the link colour, and the
 * span's start and end become the song property's range when the message is sent.
 */
public class SongSpan extends ForegroundColorSpan {

    private Song song;

    public SongSpan(Song song, int color) {
        super(color);
        this.song = song;
    }

    public Song getSong() {
        return song;
    }
}
