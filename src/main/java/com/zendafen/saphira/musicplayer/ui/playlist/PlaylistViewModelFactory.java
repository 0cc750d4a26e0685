/*
 * Builds a PlaylistViewModel with the Application and a playlist id, arguments the default factory
 * cannot pass.
 */
package com.zendafen.saphira.musicplayer.ui.playlist;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PlaylistViewModelFactory implements ViewModelProvider.Factory {
  private int playlistId;
  private Application application;
  public PlaylistViewModelFactory(Application application, int playlistId) {
    this.playlistId = playlistId;
    this.application = application;
  }

  @Override
  public <T extends ViewModel> T create(Class<T> modelClass) {
    // modelClass is ignored and the cast is unchecked, so any requested class receives a
    // PlaylistViewModel.
    return (T) new PlaylistViewModel(application, playlistId);
  }
}
