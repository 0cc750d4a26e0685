/*
 * Starts one chart request when the view model is built and exposes the answer as observable data:
 * the list of songs on success, null on failure. The three insert methods pass songs, playlists
 * and playlist-song links to repositories fetched through getInstance, and none of them touches
 * the chart list.
 */
package com.zendafen.saphira.musicplayer.ui.chart;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

/**
 * Holds the chart, fetched from the server once at construction (null when the request fails),
 * and forwards local inserts to the song and playlist repositories.
 */
public class ChartViewModel extends AndroidViewModel {
    /**
     * Set only by the request callbacks below, so it holds no value until the server answers and
     * null after a failed request; observers need to tell both cases apart from an empty list.
     */
    private final MutableLiveData<List<Song>> chart = new MutableLiveData<>();
    private final PlaylistRepository playlistRepository;
    private final SongRepository songRepository;

    public ChartViewModel(@NonNull Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);
        // The only request the class makes; there is no refresh method, so a retry needs a new
        // view model.
        RequestService.getInstance(null).getChart(new APICallback<List<Song>>() {
            @Override
            public void onSuccess(List<Song> response) {
                // postValue is used because nothing here ties the callback to the main thread; it
                // hands the value to the main thread.
                chart.postValue(response);
            }

            @Override
            public void onError(NetworkError error) {
                chart.postValue(null);
            }
        });
    }

    /**
     * Returned as LiveData, so callers can observe but not set the value.
     */
    public LiveData<List<Song>> getChart() {
        return chart;
    }

    /**
     * Local write only; the chart list above stays as the server sent it.
     */
    public void insertSong(Song song) {
        songRepository.insertLocal(song);
    }

    public void insertPlaylistSong(PlaylistSong playlistSong) {
        playlistRepository.insertLocalPlaylistSong(playlistSong);
    }

    public void insertPlaylist(Playlist playlist) {
        playlistRepository.insertLocal(playlist);
    }
}
