/*
 * Holds the playlist LiveData for PlaylistsFragment, taken once from the PlaylistRepository
 * singleton when the view model is built.
 */
package com.zendafen.saphira.musicplayer.ui.playlists;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;

import java.util.List;

public class PlaylistsViewModel extends AndroidViewModel {

    private MutableLiveData<List<Playlist>> playlists;

    public PlaylistsViewModel(Application application) {
        super(application);
        PlaylistRepository playlistRepository = PlaylistRepository.getInstance(application);
        // Fetched only in the constructor, so every call to getPlaylists returns this same
        // LiveData for the view model's lifetime.
        playlists = playlistRepository.getPlaylists();
    }

    public MutableLiveData<List<Playlist>> getPlaylists() {
        return playlists;
    }

}
