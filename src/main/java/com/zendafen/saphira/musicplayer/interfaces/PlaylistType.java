/*
 * Two playlist kinds, SERVER and LOCAL, each giving its lowercase string form through getValue.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum PlaylistType {
    SERVER ("server"),
    LOCAL ("local");

    private String value;

    PlaylistType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
