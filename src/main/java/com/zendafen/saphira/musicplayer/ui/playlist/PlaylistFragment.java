/*
 * Shows the songs of one playlist chosen by the fragment arguments, on top of the views and hooks
 * of BasePlaylistFragment. onCreate reads the name, thumbnail URL and id; onCreateView loads the
 * thumbnail and a banner background from that URL; setUpViewModel gets a PlaylistViewModel for the
 * id and observes its song list. Each non-null song list is mixed with native ads from the
 * activity-scoped MainActivityViewModel and pushed into the adapter. The adapter's click listener
 * maps adapter positions back to song positions, then plays a song or opens option dialogs that
 * store songs and playlist links through the view model.
 */
package com.zendafen.saphira.musicplayer.ui.playlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlaylistFragment;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dialog.PlaylistListDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SongOptionsDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The Fragment showing songs in a playlist
 */
public class PlaylistFragment extends BasePlaylistFragment {

  public static final String PLAYLIST_NAME = "name";
  public static final String PLAYLIST_THUMBNAIL = "thumbnail";
  public static final String PLAYLIST_ID = "id";

  private String playlistName;
  private String playlistThumbUrl;
  /**
   * Stays -1 only when getArguments() returned null, because getInt on a bundle without the key
   * gives 0; setUpViewModel checks for -1 and then skips all loading.
   */
  private int playlistId = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no arguments the fields keep their defaults (null name and URL, id -1), and each later
    // method checks for these before using them.
    Bundle arg = getArguments();
    if (arg != null) {
      playlistName = arg.getString(PLAYLIST_NAME);
      playlistThumbUrl = arg.getString(PLAYLIST_THUMBNAIL);
      playlistId = arg.getInt(PLAYLIST_ID);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // playlistThumb and playlistContainer are read only after this base call returns.
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    if (playlistThumbUrl != null) {
      Picasso.get().load(playlistThumbUrl).into(playlistThumb);
    }

    // The cast drops any fractional pixels, and this size is passed on with the URL to compute the
    // banner's average color.
    int smallSize = (int) getResources().getDimension(R.dimen.image_size);
    if (playlistThumbUrl != null) {
      Color.loadBgBannerAverage(smallSize, playlistContainer, playlistThumbUrl);
    }

    return rootView;
  }

  @Override
  protected void setUpTitle() {
    // Without a name, the title view and toolbar keep whatever text they already had.
    if (playlistName != null) {
      playlistTitle.setText(playlistName);
      toolbar.setTitle(playlistName);
    }
  }

  @Override
  protected void setUpViewModel(RecyclerView recyclerView, SongAdapter adapter) {
    // No valid id means no view model, no spinner and no adapter data.
    if (playlistId == -1) {
      return;
    }
    // The factory needs the Application, which is taken from the host activity.
    if (getActivity() == null) {
      return;
    }

    PlaylistViewModelFactory factory = new PlaylistViewModelFactory(getActivity().getApplication(), playlistId);
    // Scoped to this fragment, so the provider returns the existing instance after a configuration
    // change and uses the factory only the first time.
    PlaylistViewModel model = new ViewModelProvider(this, factory).get(PlaylistViewModel.class);


    // The spinner stays visible until the first non-null song list reaches onPlaylistLoaded, which
    // hides it.
    miniLoading.setVisibility(View.VISIBLE);

    model.getSongs().observe(getViewLifecycleOwner(), (songs) -> {
      // A null emission is ignored, so the spinner keeps showing.
      if (songs == null) return;

      if (getActivity() == null) return;
      onPlaylistLoaded(songs);

      if (getActivity() != null) {
        new ViewModelProvider(getActivity()).get(MainActivityViewModel.class).getNativeAdsLiveData().observe(getViewLifecycleOwner(), (nativeAds) -> {
          // mixedData interleaves ads with songs, so adapter positions index mixedData, not songs.
          List<Object> mixedData = AdHelper.getMixedData(songs, nativeAds);

          adapter.updateData(mixedData);
          adapter.notifyDataSetChanged();
          adapter.setListener(new SongAdapter.SongAdapterListener() {
            @Override
            public void onClick(int index) {
              // Ads shift positions, so the adapter index is mapped back to the matching index in
              // songs before that list is used.
              int newIndex = AdHelper.reCalculateCurrentIndex(index, mixedData);

              // The song is recorded as recent before playback starts.
              SharedPrefHelper.getInstance(getContext()).addRecentSong(songs.get(newIndex));

              // The whole song list and the chosen index are passed, so the queue covers the full
              // playlist.
              handleSaveQueueAndPlaySong(songs, newIndex);
              if (getActivity() != null) {
                // The player panel is expanded only when the host is MainActivity, the type that
                // exposes the sliding panel.
                if (getActivity() instanceof MainActivity) {
                  ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
              }
            }

            @Override
            public void onClickMore(int index) {
              int newIndex = AdHelper.reCalculateCurrentIndex(index, mixedData);
              Song song = songs.get(newIndex);
              // A null entry in the list ends the handler without opening any dialog.
              if (song == null) {
                return;
              }
              String name = song.getTitle();

              SongOptionsDialog dialog = new SongOptionsDialog(name);
              dialog.show(getChildFragmentManager(), dialog.getTag());
              dialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
                @Override
                public void onAddToFavorite() {
                  if (getActivity() != null) {
                    // The song row is inserted before the link row that points to it by id; the
                    // link here always uses playlist id 1.
                    model.insertSong(song);
                    PlaylistSong playlistSong = new PlaylistSong(song.getId(), 1);
                    model.insertPlaylistSong(playlistSong);
                    dialog.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                    Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                    RequestService.getInstance(null).increaseFavorite(song.getId());
                  }
                }

                @Override
                public void onAddTo() {
                  // The options dialog is closed before the playlist picker opens in its place.
                  dialog.dismiss();
                  PlaylistListDialog playlistDialog = new PlaylistListDialog(name);
                  playlistDialog.show(getChildFragmentManager(), playlistDialog.getTag());
                  playlistDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                    @Override
                    public void onAddToPlaylist(Playlist playlist) {
                      String songId = song.getId();

                      // Same order as for favorites: store the song, then link it to the picked
                      // playlist's id.
                      model.insertSong(song);
                      PlaylistSong playlistSong = new PlaylistSong(songId, playlist.getId());
                      model.insertPlaylistSong(playlistSong);

                      playlistDialog.dismiss();
                      Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();
                      if (getActivity() != null) {
                        Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle(), playlist.getName());
                      }
                      RequestService.getInstance(null).increaseFavorite(song.getId());
                    }

                    @Override
                    public void onCreateNewPlaylist() {
                      SaveMyPlaylistDialog saveMyPlaylistDialog = new SaveMyPlaylistDialog();
                      saveMyPlaylistDialog.show(getChildFragmentManager(), saveMyPlaylistDialog.getTag());
                      saveMyPlaylistDialog.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                        @Override
                        public void onOk(String playlistName) {
                          // The new playlist gets the entered name and an empty second field; this
                          // callback creates the playlist only and does not link the current song
                          // to it.
                          Playlist playlist = new Playlist(playlistName, "");
                          model.insertPlaylist(playlist);
                          saveMyPlaylistDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                          saveMyPlaylistDialog.dismiss();
                        }
                      });
                    }
                  });
                }

                @Override
                public void onShare() {
                  if (getActivity() != null) {
                    // Helper gets the activity through a weak reference, so it holds no strong
                    // reference to it.
                    WeakReference<Activity> activityWeakReference = new WeakReference<>(getActivity());
                    Helper.shareSong(song, activityWeakReference);
                    Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                  }
                }
              });
            }
          });
        });

      }
    });
  }

  @Override
  protected void onPlaylistLoaded(List<Song> songs) {
    // Only hides the spinner; the song list itself is not used here.
    miniLoading.setVisibility(View.GONE);
  }
}
