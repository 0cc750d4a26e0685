/*
 * Lets ViewModelProvider build MyPlaylistViewModel with a playlist id, which the default factory
 * cannot pass.
 */
package com.zendafen.saphira.musicplayer.ui.myPlaylist;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MyPlaylistViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private int playlistId;

    public MyPlaylistViewModelFactory(Application application, int playlistId) {
        this.playlistId = playlistId;
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The requested class is ignored, so this factory always returns a MyPlaylistViewModel
        // cast to T.
        return (T) new MyPlaylistViewModel(application, playlistId);
    }
}
