/*
 * Hands the repository's locally stored playlists to observers as LiveData. The constructor
 * fetches the shared PlaylistRepository instance once with the application, and getMyPlaylists
 * returns whatever LiveData the repository gives on each call, so nothing is held here between
 * calls.
 */
package com.zendafen.saphira.musicplayer.ui.dialog.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;

import java.util.List;

public class PlaylistListDialogViewModel extends AndroidViewModel {
    private MutableLiveData<List<Playlist>> myPlaylists = new MutableLiveData<>();
    private final PlaylistRepository playlistRepository;

    public PlaylistListDialogViewModel(@NonNull Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);
    }

    public LiveData<List<Playlist>> getMyPlaylists() {
        return playlistRepository.getLocalMyPlaylists();
    }
}
