/*
 * Shows the chart playlist by feeding songs from ChartViewModel's chart LiveData into the playlist
 * screen inherited from BasePlaylistFragment, using the first song's artwork as the header image.
 * Native ads from the activity-scoped MainActivityViewModel are merged into the list, and on each
 * ad emission the adapter data is rebuilt and a new click listener is installed over that mixed
 * list. Tapping a row records the song as recent, queues and plays it, and expands the sliding
 * player panel. The more button opens nested option dialogs for favorite, add-to-playlist, new
 * playlist and share.
 */
package com.zendafen.saphira.musicplayer.ui.chart;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlaylistFragment;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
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
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Supplies only the chart title and data source; views such as playlistTitle, toolbar, miniLoading
 * and playlistThumb, and onPlaylistLoaded, are not declared here and come from
 * BasePlaylistFragment.
 */
public class ChartFragment extends BasePlaylistFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void setUpTitle() {
    playlistTitle.setText(getResources().getText(R.string.title_playlist_chart));
    toolbar.setTitle(getResources().getText(R.string.title_playlist_chart));
  }

  @Override
  protected void setUpViewModel(final RecyclerView recyclerView,
      final SongAdapter adapter) {

    // Scoped to this fragment, so the same model instance and its loaded chart survive a
    // configuration change instead of being fetched again.
    ChartViewModel model = new ViewModelProvider(this).get(ChartViewModel.class);

    // Made visible before observing, so it covers the wait until the first chart emission.
    miniLoading.setVisibility(View.VISIBLE);
    model.getChart().observe(getViewLifecycleOwner(), songs -> {
      // A null emission is skipped entirely, leaving the list, header image and ads untouched; an
      // empty list still reaches onPlaylistLoaded.
      if (songs == null) {
        return;
      }

      onPlaylistLoaded(songs);

      // Header artwork comes from the first song only; with an empty list or a null first entry
      // the thumbnail is not loaded.
      if (songs.size() > 0) {
        Song song = songs.get(0);

        if (song != null) {
          Picasso.get().load(song.getArtworkUrl()).into(playlistThumb);
        }
      }
      if (getActivity() != null) {
        // Scoped to the activity, so the native ads held there are shared with the activity and
        // any other fragment using the same model.
        MainActivityViewModel mainActivityViewModel = new ViewModelProvider(
            getActivity()).get(MainActivityViewModel.class);
        mainActivityViewModel.getNativeAdsLiveData()
            .observe(getViewLifecycleOwner(), nativeAds -> {
              // The result mixes Song and ad objects in one list, which is why the adapter takes
              // List<Object> and why positions must be mapped back before indexing songs.
              List<Object> data = AdHelper.getMixedData(songs, nativeAds);
              adapter.updateData(data);
              adapter.notifyDataSetChanged();

              // Replaced on each ad emission so the listener closes over the current data list; a
              // listener built on an older mix would map positions against the wrong layout.
              adapter.setListener(new SongAdapter.SongAdapterListener() {
                @Override
                public void onClick(int position) {
                  // Adapter positions include ads; map back to the song index
                  int currentIndex = AdHelper.reCalculateCurrentIndex(position, data);
                  SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance(getContext());
                  sharedPrefHelper.addRecentSong(songs.get(currentIndex));

                  // Passes the plain chart list with the mapped index, so the play queue holds
                  // songs only and no ad entries.
                  handleSaveQueueAndPlaySong(songs, currentIndex);

                  // The instanceof check guards the cast; under any other host activity the panel
                  // step is skipped and playback still starts.
                  if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.getSlidingPaneLayout()
                        .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                  }
                }

                @Override
                public void onClickMore(int position) {

                  int currentIndex = AdHelper.reCalculateCurrentIndex(position, data);
                  Song song = songs.get(currentIndex);
                  // A null entry in the chart list ends here, before any dialog is shown.
                  if (song == null) {
                    return;
                  }
                  String title = song.getTitle();
                  SongOptionsDialog dialog = new SongOptionsDialog(title);
                  dialog.show(getChildFragmentManager(), dialog.getTag());

                  dialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
                    @Override
                    public void onAddToFavorite() {
                      if (getActivity() != null) {

                        // The favorite is stored as the song plus a PlaylistSong pairing its id
                        // with playlist id 1, the same pairing onAddToPlaylist builds with a
                        // chosen playlist's id.
                        model.insertSong(song);

                        PlaylistSong playlistSong = new PlaylistSong(song.getId(), 1);
                        model.insertPlaylistSong(playlistSong);

                        dialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT)
                            .show();

                        Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()),
                            song.getId(), song.getTitle());

                        // The remote favorite counter is bumped after the local inserts; adding to
                        // a user playlist makes the same call.
                        RequestService.getInstance(null).increaseFavorite(song.getId());
                      }
                    }

                    @Override
                    public void onAddTo() {
                      // The options dialog is closed before the playlist picker opens, so only one
                      // of them is on screen.
                      dialog.dismiss();
                      PlaylistListDialog playlistDialog = new PlaylistListDialog(title);
                      playlistDialog.show(getChildFragmentManager(), playlistDialog.getTag());
                      playlistDialog.setOnActionListener(
                          new PlaylistListDialog.OnActionListener() {
                            @Override
                            public void onAddToPlaylist(final Playlist playlist) {
                              // The song is inserted alongside the link, as in onAddToFavorite,
                              // before the picker is dismissed.
                              String songId = song.getId();
                              PlaylistSong playlistSong = new PlaylistSong(songId,
                                  playlist.getId());
                              model.insertSong(song);
                              model.insertPlaylistSong(playlistSong);
                              playlistDialog.dismiss();
                              Toast.makeText(getActivity(),
                                  getResources().getString(R.string.added_to_my_playlist),
                                  Toast.LENGTH_SHORT).show();

                              if (getActivity() != null) {
                                Event.logAddToMyPlaylist(
                                    FirebaseAnalytics.getInstance(getActivity()), song.getId(),
                                    song.getTitle(),
                                    playlist.getName());
                              }
                              RequestService.getInstance(null)
                                  .increaseFavorite(song.getId());
                            }

                            @Override
                            public void onCreateNewPlaylist() {
                              // This local dialog shadows the outer options dialog, so dismiss in
                              // onOk and onCancel closes the naming dialog only.
                              SaveMyPlaylistDialog dialog = new SaveMyPlaylistDialog();
                              dialog.show(getChildFragmentManager(),
                                  dialog.getTag());
                              dialog.setOnActionListener(
                                  new SaveMyPlaylistDialog.OnActionListener() {
                                    @Override
                                    public void onOk(String name) {
                                      Playlist playlist = new Playlist();
                                      playlist.setName(name);
                                      // Only the named playlist is inserted; the current song is
                                      // not linked to it in this handler.
                                      model.insertPlaylist(playlist);
                                      dialog.dismiss();

                                      AppStats appStats = SharedPrefHelper.getInstance(
                                          getActivity()).getAppStats();
                                      // The counter is updated only when stats were saved before;
                                      // a null AppStats skips the increment instead of creating a
                                      // record.
                                      if (appStats != null) {
                                        appStats.setNumberOfFavorite(
                                            appStats.getNumberOfFavorite() + 1);
                                        SharedPrefHelper.getInstance(getActivity())
                                            .saveAppStats(appStats);
                                      }
                                    }

                                    @Override
                                    public void onCancel() {
                                      dialog.dismiss();
                                    }
                                  });

                            }
                          });

                    }

                    @Override
                    public void onShare() {
                      if (getActivity() != null) {

                        // The activity is handed over through a WeakReference, so holding that
                        // reference does not keep the activity from being collected.
                        WeakReference<Activity> weakReference = new WeakReference<>(
                            getActivity());
                        Helper.shareSong(song, weakReference);
                        Event.logShareSong(
                            FirebaseAnalytics.getInstance(getActivity()),
                            song.getId(), song.getTitle());
                      }
                    }
                  });
                }
              });
            });
      }
    });
  }

}
