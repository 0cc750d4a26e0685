/*
 * One class serves as the Room row of table song and as the Gson shape of the server's songs. Each
 * persisted field therefore maps to both a JSON key and a column, and fields without ColumnInfo
 * keep their field name as the column name. Catalogue results are converted into this shape by the
 * search in RequestService.
 */
package com.zendafen.saphira.musicplayer.models.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A track, as the server sends it and as it is kept locally; the id is the catalogue's track id.
 */
@Entity(tableName = "song")
public class Song {
    /**
     * Room needs a non-null primary key, so the id starts non-null. Search fills it with the
     * catalogue's numeric id as text, so track 123 becomes "123".
     */
    @PrimaryKey
    @NonNull
    @SerializedName("id")
    @Expose
    private String id = "";

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Search fills this from the first transcoding that is not snipped. When the track has no
     * media, or every transcoding is snipped, it stays null.
     */
    @ColumnInfo(name = "stream_url")
    @SerializedName("stream_url")
    @Expose
    private String streamUrl;

    /**
     * Search sets RequestService.STREAM_TYPE_SOUND_CLOUD here, marking streamUrl as a transcoding
     * url.
     */
    @ColumnInfo(name = "stream_type")
    @SerializedName("stream_type")
    @Expose
    private String streamType;

    /**
     * Search always sets "audio".
     */
    @ColumnInfo(name = "media_type")
    @SerializedName("media_type")
    @Expose
    private String mediaType;

    @ColumnInfo(name = "artwork_url")
    @SerializedName("artwork_url")
    @Expose
    private String artworkUrl;

    /**
     * Milliseconds.
     */
    @SerializedName("duration")
    @Expose
    private int duration;

    @ColumnInfo(name = "favorite_count")
    @SerializedName("favorite_count")
    @Expose
    private int favoriteCount;

    /**
     * 1 for a song kept on the device, 0 otherwise.
     */
    @ColumnInfo(name = "is_local")
    @SerializedName("is_local")
    @Expose
    private int isLocal;

    /**
     * Annotated non-null for Room, and setId is too, so a null id should not be passed.
     */
    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }
}
