/*
 * A Room entity for the playlist_song table that links one song id to one playlist id. The pair
 * forms the composite primary key, so a song can appear at most once in each playlist.
 */
package com.zendafen.saphira.musicplayer.models.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "playlist_song", primaryKeys = {"songId", "playlistId"})
public class PlaylistSong {
    @NonNull
    public String songId;

    public int playlistId;

    // The constructor does not set this, so a new row starts at 0 until setIsSynced is called.
    public int isSynced;

    public PlaylistSong(String songId, int playlistId) {
        this.songId = songId;
        this.playlistId = playlistId;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }
}
