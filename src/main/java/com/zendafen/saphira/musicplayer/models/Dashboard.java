/*
 * Holds the four home-screen sections, which Gson reads from the keys named in each
 * SerializedName. The chart is a list of songs; the other three are lists of playlists.
 */
package com.zendafen.saphira.musicplayer.models;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's content from the server. Lists start empty, so a missing key leaves them
 * empty rather than null.
 */
public class Dashboard {
    @SerializedName("banners")
    @Expose
    private List<Playlist> banners = new ArrayList<>();

    @SerializedName("chart")
    @Expose
    private List<Song> chart = new ArrayList<>();

    @SerializedName("playlists")
    @Expose
    private List<Playlist> playlists = new ArrayList<>();

    @SerializedName("featured_playlists")
    @Expose
    private List<Playlist> featuredPlaylists = new ArrayList<>();

    /**
     * Each getter returns the stored list itself, so a caller that changes it changes this
     * Dashboard.
     */
    public List<Playlist> getBanners() {
        return banners;
    }

    public List<Song> getChart() {
        return chart;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public List<Playlist> getFeaturedPlaylists() {
        return featuredPlaylists;
    }
}
