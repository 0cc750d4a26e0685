/*
 * A Gson model that holds only the protocol string of a transcoding's format object.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Format {
    @SerializedName("protocol")
    @Expose
    private String protocol;

    public String getProtocol() {
        return protocol;
    }
}
