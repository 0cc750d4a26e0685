package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The remote config fetched at launch. The int flags mean on when 1.
 */
public class Config {
    @SerializedName("sc_client_id")
    @Expose
    private String scClientId;

    /**
     * The Socket.IO event that carries new chat messages.
     */
    @SerializedName("message_event")
    @Expose
    private String messageEvent;

    /**
     * The Socket.IO event a sent chat message is emitted under.
     */
    @SerializedName("event_send")
    @Expose
    private String eventSend;

    @SerializedName("is_show_featured")
    @Expose
    private int isShowFeatured;

    @SerializedName("is_sync_enabled")
    @Expose
    private int isSyncEnabled;

    @SerializedName("is_migrate")
    @Expose
    private int isMigrate;

    public String getScClientId() {
        return scClientId;
    }

    public String getMessageEvent() {
        return messageEvent;
    }

    public String getEventSend() {
        return eventSend;
    }

    public int getIsShowFeatured() {
        return isShowFeatured;
    }

    public int getIsSyncEnabled() {
        return isSyncEnabled;
    }

    public int getIsMigrate() {
        return isMigrate;
    }
}
