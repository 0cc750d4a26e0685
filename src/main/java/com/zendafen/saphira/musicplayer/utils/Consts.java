package com.zendafen.saphira.musicplayer.utils;

public class Consts {
    /**
     * Playlist type of a playlist the user made on the device.
     */
    public static final int IS_PRIVATE_PLAYLIST = 1;
}
