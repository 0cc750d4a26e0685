/*
 * An enum with one constant, SONG, whose getValue returns the string key "song".
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum MessageExtraType {
    SONG ("song");

    private String value;

    MessageExtraType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
