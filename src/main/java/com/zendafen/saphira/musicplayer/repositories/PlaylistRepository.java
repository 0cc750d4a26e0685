/*
 * Keeps one repository per process that wraps the Room DAOs for playlists and their song links,
 * plus the server's playlist requests. Local writes are handed to WriteAsync so they run off the
 * main thread and return before they happen; the two writes that touch both tables run inside one
 * database transaction. Local reads return Room LiveData that updates as the tables change. Server
 * reads each create a fresh MutableLiveData, start the request and return at once, so the list or
 * null arrives later through postValue.
 */
package com.zendafen.saphira.musicplayer.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.room.AppDatabase;
import com.zendafen.saphira.musicplayer.room.PlaylistDao;
import com.zendafen.saphira.musicplayer.room.PlaylistSongDao;

import java.util.List;

/**
 * The user's playlists on the device, and the server's playlist lists.
 */
public class PlaylistRepository {
    /**
     * Created on the first getInstance call; later calls return it whatever Context they pass.
     */
    private static PlaylistRepository instance;

    private final AppDatabase database;
    private final PlaylistDao playlistDao;
    private final PlaylistSongDao playlistSongDao;

    /**
     * Both DAOs come from the same database object, so runInTransaction on it covers their writes
     * together.
     */
    private PlaylistRepository(Context context) {
        database = AppDatabase.getAppDatabase(context);
        playlistDao = database.playlistDao();
        playlistSongDao = database.playlistSongDao();
    }

    public static synchronized PlaylistRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistRepository(context);
        }
        return instance;
    }

    /**
     * The generated id that the DAO returns is dropped, so callers never learn the new playlist's
     * id.
     */
    public void insertLocal(Playlist playlist) {
        WriteAsync.run(() -> playlistDao.insert(playlist));
    }

    /**
     * Creates the playlist with the song in it; the song itself must be stored too.
     */
    public void insertLocal(Playlist playlist, String songId) {
        WriteAsync.run(() -> database.runInTransaction(() -> {
            // The new id is needed before the link row can point at it, so the inserts run in this
            // order; inside the transaction a throw from the link insert also rolls back the
            // playlist row.
            int playlistId = (int) playlistDao.insert(playlist);
            playlistSongDao.insert(new PlaylistSong(songId, playlistId));
        }));
    }

    /**
     * The DAO ignores a link that already exists, so adding the same song twice leaves one row.
     */
    public void insertLocalPlaylistSong(PlaylistSong playlistSong) {
        WriteAsync.run(() -> playlistSongDao.insert(playlistSong));
    }

    public void removeLocalPlaylistSong(PlaylistSong playlistSong) {
        // Matches on the song and playlist ids, so the passed object only needs those two fields
        // set.
        WriteAsync.run(() -> playlistSongDao.delete(playlistSong.getSongId(), playlistSong.getPlaylistId()));
    }

    /**
     * Removes the playlist and its song links; the songs stay.
     */
    public void removeLocalPlaylist(Playlist playlist) {
        WriteAsync.run(() -> database.runInTransaction(() -> {
            // Links are deleted before the playlist row, and both run in one transaction, so
            // either both tables change or neither does.
            playlistSongDao.deleteByPlaylist(playlist.getId());
            playlistDao.delete(playlist.getId());
        }));
    }

    /**
     * The user's own playlists, without favourites.
     */
    public LiveData<List<Playlist>> getLocalMyPlaylists() {
        // Room re-runs this query whenever the playlist or playlist_song table changes, so song
        // counts follow link edits.
        return playlistDao.getMyPlaylists(AppDatabase.FAVORITES_PLAYLIST_ID);
    }

    /**
     * All the server's playlists; null is posted when the request fails.
     */
    public MutableLiveData<List<Playlist>> getPlaylists() {
        // A new LiveData per call, so each caller gets its own request and nothing is cached
        // between calls.
        MutableLiveData<List<Playlist>> playlists = new MutableLiveData<>();
        RequestService.getInstance(null).getPlaylists(postTo(playlists));
        return playlists;
    }

    /**
     * The server's featured playlists; null is posted when the request fails.
     */
    public MutableLiveData<List<Playlist>> getFeaturedPlaylists() {
        MutableLiveData<List<Playlist>> playlists = new MutableLiveData<>();
        RequestService.getInstance(null).getFeaturedPlaylists(postTo(playlists));
        return playlists;
    }

    /**
     * Shared by both server reads; the NetworkError is not passed on, so observers see null for
     * any failure.
     */
    private APICallback<List<Playlist>> postTo(MutableLiveData<List<Playlist>> liveData) {
        return new APICallback<List<Playlist>>() {
            @Override
            public void onSuccess(List<Playlist> response) {
                liveData.postValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                liveData.postValue(null);
            }
        };
    }
}
