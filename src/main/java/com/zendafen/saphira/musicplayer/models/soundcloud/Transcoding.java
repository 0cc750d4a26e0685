/*
 * One Gson-mapped entry of the transcodings list in Media, holding a URL, a snipped flag and a
 * nested Format with the protocol.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transcoding implements Serializable {
    /**
     * This is false when the key is missing, since Gson leaves the primitive at its default value.
     */
    @SerializedName("snipped")
    @Expose
    private boolean snipped;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("format")
    @Expose
    private Format format;

    public String getUrl() {
        return url;
    }

    public boolean isSnipped() {
        return snipped;
    }
}
