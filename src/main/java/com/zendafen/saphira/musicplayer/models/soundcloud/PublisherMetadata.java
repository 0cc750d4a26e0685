/*
 * A Gson model for publisher metadata: an ISRC code string and an explicit flag, which stays false
 * when the key is absent.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublisherMetadata {
    @SerializedName("isrc")
    @Expose
    private String isrc;
    @SerializedName("explicit")
    @Expose
    private boolean explicit;

    public String getIsrc() {
        return isrc;
    }

    public boolean isExplicit() {
        return explicit;
    }
}
