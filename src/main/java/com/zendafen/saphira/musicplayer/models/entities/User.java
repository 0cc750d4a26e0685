package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the server's login returns it; apiToken authorises the user's requests.
 */
public class User {
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * The colour of the user's name in chat, such as "#1E88E5".
     */
    @SerializedName("color")
    @Expose
    private String color;

    @SerializedName("api_token")
    @Expose
    private String apiToken;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getColor() {
        return color;
    }

    public String getApiToken() {
        return apiToken;
    }
}
