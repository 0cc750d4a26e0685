package com.zendafen.saphira.musicplayer.network;

import android.content.Context;
import android.util.Log;

import com.zendafen.saphira.musicplayer.models.Dashboard;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Message;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.models.soundcloud.SCSong;
import com.zendafen.saphira.musicplayer.models.soundcloud.Transcoding;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's requests to its server, the song catalogue and the chat server. Requests run on the
 * io scheduler; callbacks run on the main thread. Calls without a callback are fire-and-forget.
 */
public class RequestService {
    /**
     * stream_type of a catalogue track: its stream_url is a transcoding url, which
     * SoundCloudService.getStreamUrl turns into the url to play.
     */
    public static final String STREAM_TYPE_SOUND_CLOUD = "soundcloud";

    private static RequestService instance;

    /**
     * The context is not kept: callers pass null, and nothing here needs one.
     */
    public static synchronized RequestService getInstance(Context context) {
        if (instance == null) {
            instance = new RequestService();
        }
        return instance;
    }

    private <T> void call(Observable<T> observable, APICallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, error -> callback.onError(new NetworkError(error)));
    }

    private void send(Observable<?> observable) {
        observable.subscribeOn(Schedulers.io())
                .subscribe(response -> {}, error -> Log.w("network", "request failed", error));
    }

    private String bearer(String apiToken) {
        return apiToken == null ? null : "Bearer " + apiToken;
    }

    public void getConfig(APICallback<Config> callback) {
        call(APIUlti.getApiService(null).getConfig(), callback);
    }

    public void getDashboard(APICallback<Dashboard> callback) {
        call(APIUlti.getApiService(null).getDashboard(), callback);
    }

    public void getPlaylistSongs(int playlistId, APICallback<List<Song>> callback) {
        call(APIUlti.getApiService(null).getPlaylistSongs(playlistId), callback);
    }

    public void getPlaylists(APICallback<List<Playlist>> callback) {
        call(APIUlti.getApiService(null).getPlaylists().map(resp -> resp.getPlaylists()), callback);
    }

    public void getFeaturedPlaylists(APICallback<List<Playlist>> callback) {
        call(APIUlti.getApiService(null).getFeaturedPlaylists().map(resp -> resp.getPlaylists()), callback);
    }

    public void getChart(APICallback<List<Song>> callback) {
        call(APIUlti.getApiService(null).getChart(), callback);
    }

    /**
     * Searches the catalogue with the client id of the stored config (SharedPrefHelper is created
     * with a context by the splash screen before any search). Each track becomes a Song whose
     * stream_url is its first full-length (not snipped) transcoding.
     */
    public void search(String keyword, int pageSize, int offset, APICallback<List<Song>> callback) {
        String clientId = SharedPrefHelper.getInstance(null).getConfig().getScClientId();
        call(APIUlti.getSoundCloudService(null).search("search/tracks", keyword, pageSize, offset, clientId)
                .map(resp -> {
                    List<Song> songs = new ArrayList<>();
                    for (SCSong scSong : resp.getSCSongs()) {
                        Song song = new Song();
                        song.setId(String.valueOf(scSong.getId()));
                        song.setTitle(scSong.getTitle());
                        song.setDescription(scSong.getDescription());
                        song.setArtworkUrl(scSong.getArtworkUrl());
                        song.setDuration(scSong.getDuration());
                        song.setStreamType(STREAM_TYPE_SOUND_CLOUD);
                        song.setMediaType("audio");
                        if (scSong.getMedia() != null) {
                            for (Transcoding transcoding : scSong.getMedia().getTranscodings()) {
                                if (!transcoding.isSnipped()) {
                                    song.setStreamUrl(transcoding.getUrl());
                                    break;
                                }
                            }
                        }
                        songs.add(song);
                    }
                    return songs;
                }), callback);
    }

    public void login(String provider, String idToken, APICallback<User> callback) {
        call(APIUlti.getApiService(null).login(provider, idToken), callback);
    }

    public void getMessages(APICallback<List<Message>> callback) {
        call(APIUlti.getChatService(null).getMessages(), callback);
    }

    /**
     * apiToken may be null: the request is then sent without a user.
     */
    public void requestSong(String apiToken, String title, APICallback<Object> callback) {
        call(APIUlti.getApiService(null).requestSong(bearer(apiToken), title), callback);
    }

    public void increasePlay(String songId) {
        send(APIUlti.getApiService(null).increasePlay(songId));
    }

    public void increaseFavorite(String songId) {
        send(APIUlti.getApiService(null).increaseFavorite(songId));
    }

    /**
     * Sends local playlists (keyed on the server by installTime and their local id), their
     * playlist-song links and the linked songs. On success the server has taken all of them.
     */
    public void syncMyPlaylists(String apiToken, long installTime, List<Playlist> playlists,
                                List<PlaylistSong> playlistSongs, List<Song> songs, APICallback<Object> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("install_time", installTime);
        body.put("playlists", playlists);
        body.put("playlist_songs", playlistSongs);
        body.put("songs", songs);
        call(APIUlti.getApiService(null).syncMyPlaylists(bearer(apiToken), body), callback);
    }

    public void syncRemoveSong(String apiToken, int playlistId, String songId) {
        send(APIUlti.getApiService(null).syncRemoveSong(bearer(apiToken), playlistId, songId));
    }

    public void syncRemovePlaylist(String apiToken, int playlistId, long installTime) {
        send(APIUlti.getApiService(null).syncRemovePlaylist(bearer(apiToken), playlistId, installTime));
    }
}
