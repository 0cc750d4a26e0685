/*
 * Puts two sources of songs behind one singleton: Room's song table, read through playlist links
 * and written through WriteAsync, and the server's playlist songs, fetched on each call into a new
 * MutableLiveData. Local reads stay live as songs or links change; the server read delivers one
 * value, the list or null.
 */
package com.zendafen.saphira.musicplayer.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.room.AppDatabase;
import com.zendafen.saphira.musicplayer.room.SongDao;

import java.util.List;

/**
 * Songs kept on the device, and the songs of a server playlist.
 */
public class SongRepository {
    private static SongRepository instance;

    private final SongDao songDao;

    private SongRepository(Context context) {
        songDao = AppDatabase.getAppDatabase(context).songDao();
    }

    public static synchronized SongRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SongRepository(context);
        }
        return instance;
    }

    public void insertLocal(Song song) {
        // Replaces a stored song with the same key, so storing a song again updates it instead of
        // failing.
        WriteAsync.run(() -> songDao.insert(song));
    }

    /**
     * The songs of a local playlist, updated as the playlist changes.
     */
    public LiveData<List<Song>> getLocalSongs(int playlistId) {
        return songDao.getByPlaylist(playlistId);
    }

    public LiveData<List<Song>> getLocalFavoriteSongs(int limit, int offset) {
        // Pages through favourites, newest link first: limit 20 and offset 40 give the 41st to
        // 60th most recently added songs. Each page is its own LiveData and re-runs when the
        // tables change.
        return songDao.getByPlaylist(AppDatabase.FAVORITES_PLAYLIST_ID, limit, offset);
    }

    /**
     * The songs of a server playlist; null is posted when the request fails.
     */
    public MutableLiveData<List<Song>> getSongs(int playlistId) {
        // Fresh per call, so two screens asking for the same playlist make two requests.
        MutableLiveData<List<Song>> songs = new MutableLiveData<>();
        RequestService.getInstance(null).getPlaylistSongs(playlistId, new APICallback<List<Song>>() {
            @Override
            public void onSuccess(List<Song> response) {
                songs.postValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                songs.postValue(null);
            }
        });
        // Returned empty; observers get a value only once the request answers.
        return songs;
    }
}
