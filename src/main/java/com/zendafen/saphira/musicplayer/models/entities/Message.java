package com.zendafen.saphira.musicplayer.models.entities;

import com.zendafen.saphira.musicplayer.models.entities.message.Property;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A chat message, in the JSON shape the chat server sends and receives.
 */
public class Message {
    @SerializedName("user_id")
    @Expose
    private int userId;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * The colour of the sender's name, such as "#1E88E5".
     */
    @SerializedName("color")
    @Expose
    private String color;

    /**
     * Epoch milliseconds.
     */
    @SerializedName("created_at")
    @Expose
    private long createdAt;

    /**
     * Ranges of msg that carry an extra, such as a tagged song.
     */
    @SerializedName("properties")
    @Expose
    private List<Property> properties;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
