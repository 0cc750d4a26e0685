/*
 * The reply type of SoundCloudService.getStreamUrl, which carries the resolved stream URL as one
 * string.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StreamResp {
    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {

        return url;
    }
}
