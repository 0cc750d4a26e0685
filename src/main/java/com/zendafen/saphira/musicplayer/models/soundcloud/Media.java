/*
 * A Gson model that wraps the transcodings array. It is Serializable, as Transcoding is, so it can
 * be serialized whole.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Media implements Serializable {
    /**
     * This starts empty, so callers can iterate over it without a null check when the key is
     * missing.
     */
    @SerializedName("transcodings")
    @Expose
    private List<Transcoding> transcodings = new ArrayList<>();

    public List<Transcoding> getTranscodings() {
        return transcodings;
    }
}
