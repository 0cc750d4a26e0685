package com.zendafen.saphira.musicplayer.models.entities.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A range [start, end) of a chat message's text with its extra; for type "song" the extra is the
 * tagged song.
 */
public class Property {
    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("start")
    @Expose
    private int start;

    @SerializedName("end")
    @Expose
    private int end;

    /**
     * A Song when built in the app; whatever Gson made of the JSON when read from the server.
     */
    @SerializedName("extra")
    @Expose
    private Object extra;

    public void setType(String type) {
        this.type = type;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
