/*
 * Three song kinds, RECENT, SERVER and LOCAL, each mapped to the lowercase string that getValue
 * returns.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum SongType {
    RECENT ("recent"),
    SERVER ("server"),
    LOCAL ("local");

    private String value;

    SongType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
