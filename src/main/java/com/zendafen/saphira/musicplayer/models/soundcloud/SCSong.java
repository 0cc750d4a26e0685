package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A catalogue track, as the search and the track lookup return it. media lists its encodings,
 * whose urls lead to the stream url.
 */
public class SCSong implements Serializable {
    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("artwork_url")
    @Expose
    private String artworkUrl;

    /**
     * Milliseconds.
     */
    @SerializedName("duration")
    @Expose
    private int duration;

    @SerializedName("media")
    @Expose
    private Media media;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public int getDuration() {
        return duration;
    }

    public Media getMedia() {
        return media;
    }
}
