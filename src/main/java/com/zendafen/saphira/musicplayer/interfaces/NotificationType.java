package com.zendafen.saphira.musicplayer.interfaces;

/**
 * The "type" extra of a launch from a notification; getValue gives the lowercase tag.
 */
public enum NotificationType {
    PLAYLIST ("playlist");

    private String value;

    NotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
