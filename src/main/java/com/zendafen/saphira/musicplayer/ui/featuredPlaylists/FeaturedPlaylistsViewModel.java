/*
 * Holds the featured playlists LiveData that the repository returns, fetched once in the
 * constructor so every getFeaturedPlaylists call hands back the same object.
 */
package com.zendafen.saphira.musicplayer.ui.featuredPlaylists;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;

import java.util.List;

public class FeaturedPlaylistsViewModel extends AndroidViewModel {
    private MutableLiveData<List<Playlist>> featuredPlaylists;

    public FeaturedPlaylistsViewModel(@NonNull Application application) {
        super(application);

        featuredPlaylists = PlaylistRepository.getInstance(application).getFeaturedPlaylists();
    }

    /**
     * Returned as MutableLiveData, so callers could also post values into it.
     */
    public MutableLiveData<List<Playlist>> getFeaturedPlaylists() {
        return featuredPlaylists;
    }
}
