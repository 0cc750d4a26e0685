/*
 * A Gson model for a search reply: the JSON collection array is read into a list of SCSong, which
 * is empty when the key is absent.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchResp {
    @SerializedName("collection")
    @Expose
    private List<SCSong> scSongs = new ArrayList<>();

    public List<SCSong> getSCSongs() {
        return scSongs;
    }
}
