package com.zendafen.saphira.musicplayer.models.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A server playlist or a local one. Local ids are generated; id 1 is the favourites playlist.
 */
@Entity(tableName = "playlist")
public class Playlist {
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @ColumnInfo(name = "thumbnail_url")
    @SerializedName("thumbnail_url")
    @Expose
    private String thumbnailUrl;

    /**
     * The picture a playlist made on the device was given ("" for none); shown lists use
     * thumbnailUrl.
     */
    @SerializedName("image")
    @Expose
    private String image;

    /**
     * A colour string such as "#1E88E5", used behind a banner.
     */
    @SerializedName("color")
    @Expose
    private String color;

    /**
     * Consts.IS_PRIVATE_PLAYLIST for a playlist the user made.
     */
    @SerializedName("type")
    @Expose
    private int type;

    @ColumnInfo(name = "songs_count")
    @SerializedName("songs_count")
    @Expose
    private int songsCount;

    public Playlist() {
    }

    @Ignore
    public Playlist(String name) {
        this.name = name;
    }

    @Ignore
    public Playlist(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSongsCount() {
        return songsCount;
    }

    public void setSongsCount(int songsCount) {
        this.songsCount = songsCount;
    }
}
