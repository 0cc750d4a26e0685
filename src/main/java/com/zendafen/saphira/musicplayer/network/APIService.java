/*
 * Retrofit turns each method into a request on a relative path under api/v1 and parses the reply
 * into the return type. Each call is a cold Observable that does nothing until subscribed, which
 * RequestService does on the io scheduler.
 */
package com.zendafen.saphira.musicplayer.network;

import com.zendafen.saphira.musicplayer.models.Dashboard;
import com.zendafen.saphira.musicplayer.models.ListPlaylistResp;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The app's own server. A signed-in user's requests carry "Bearer <api token>" in the
 * Authorization header.
 */
public interface APIService {

    @GET("api/v1/config")
    public Observable<Config> getConfig();

    @GET("api/v1/dashboard")
    public Observable<Dashboard> getDashboard();

    /**
     * The path segment takes playlistId, so 42 requests api/v1/playlists/42/songs.
     */
    @GET("api/v1/playlists/{id}/songs")
    public Observable<List<Song>> getPlaylistSongs(@Path("id") int playlistId);

    /**
     * The list arrives wrapped in ListPlaylistResp; RequestService unwraps it with getPlaylists.
     */
    @GET("api/v1/playlists")
    public Observable<ListPlaylistResp> getPlaylists();

    @GET("api/v1/playlists/featured")
    public Observable<ListPlaylistResp> getFeaturedPlaylists();

    @GET("api/v1/chart")
    public Observable<List<Song>> getChart();

    /**
     * Sent as a form body with the fields provider and id_token and no Authorization header. The
     * User reply is where apiToken comes from.
     */
    @FormUrlEncoded
    @POST("api/v1/login")
    public Observable<User> login(@Field("provider") String provider, @Field("id_token") String idToken);

    /**
     * Retrofit leaves out a header whose value is null, which is how a request without a user is
     * sent.
     */
    @FormUrlEncoded
    @POST("api/v1/songs/request")
    public Observable<Object> requestSong(@Header("Authorization") String authorization, @Field("title") String title);

    /**
     * The song id goes into the path as text, and the reply is read as a Song.
     */
    @POST("api/v1/songs/{id}/play")
    public Observable<Song> increasePlay(@Path("id") String songId);

    @POST("api/v1/songs/{id}/favorite")
    public Observable<Song> increaseFavorite(@Path("id") String songId);

    /**
     * The body holds install_time, playlists, playlist_songs and songs.
     */
    @POST("api/v1/sync/playlists")
    public Observable<Object> syncMyPlaylists(@Header("Authorization") String authorization, @Body Map<String, Object> body);

    @FormUrlEncoded
    @POST("api/v1/sync/remove-song")
    public Observable<Object> syncRemoveSong(@Header("Authorization") String authorization, @Field("playlist_id") int playlistId, @Field("song_id") String songId);

    /**
     * installTime is sent in decimal form beside playlist_id, matching the install_time key that
     * the sync body uses.
     */
    @FormUrlEncoded
    @POST("api/v1/sync/remove-playlist")
    public Observable<Object> syncRemovePlaylist(@Header("Authorization") String authorization, @Field("playlist_id") int playlistId, @Field("install_time") long installTime);
}
