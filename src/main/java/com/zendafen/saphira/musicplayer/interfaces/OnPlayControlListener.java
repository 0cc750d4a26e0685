/*
 * Two no-argument callbacks, fired to step to the next or previous song.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public interface OnPlayControlListener {
    void onNextSong();
    void onPrevSong();
}
