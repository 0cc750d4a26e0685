/*
 * A Gson target for a JSON object with a playlists array and a total count.
 */
package com.zendafen.saphira.musicplayer.models;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListPlaylistResp {
    /**
     * The list starts empty, so getPlaylists returns an empty list rather than null when the
     * playlists key is absent.
     */
    @SerializedName("playlists")
    @Expose
    private List<Playlist> playlists = new ArrayList<Playlist>();
    @SerializedName("total")
    @Expose
    private int total;

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public int getTotal() {
        return total;
    }
}
