/*
 * Shows the recently played songs on a playlist screen built on BasePlaylistFragment, filling in
 * its title and list. When RecentViewModel emits the songs, the base class is told the playlist
 * loaded, the first song's artwork becomes the header thumbnail, and the activity's native ads are
 * merged with the songs into the adapter. Taps arrive as positions in that mixed list and are
 * mapped back to song indexes before the song is played, favorited, added to a playlist or shared.
 * Playing also records the song as recent and expands the sliding player panel; favorite, playlist
 * and share actions log analytics events.
 */
package com.zendafen.saphira.musicplayer.ui.recent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zendafen.saphira.musicplayer.utils.Consts;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecentFragment extends BasePlaylistFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpTitle() {
        // The same string is set on both the header text and the toolbar, so the two titles always
        // match.
        playlistTitle.setText(getResources().getText(R.string.title_playlist_recent));
        toolbar.setTitle(getResources().getText(R.string.title_playlist_recent));
    }

    @Override
    protected void setUpViewModel(RecyclerView recyclerView, SongAdapter adapter) {
        // The ViewModel is scoped to this fragment, so the recent list survives configuration
        // changes but not the fragment's destruction.
        final RecentViewModel recentViewModel = new ViewModelProvider(this).get(RecentViewModel.class);
        // The view lifecycle owner removes this observer when the view is destroyed, so a
        // recreated view does not receive updates twice.
        recentViewModel.getRecentSongs().observe(getViewLifecycleOwner(), songs -> {
            // Null emissions are ignored. A null activity means the fragment is detached, and
            // later calls here need its resources and activity.
            if (songs == null) return;
            if (getActivity() == null) return;
            onPlaylistLoaded(songs);

            // An empty list leaves the thumbnail as it was, and only the first song's artwork is
            // used.
            if (songs.size() > 0) {
                Song song = songs.get(0);
                if (song != null) {
                    Picasso.get()
                            .load(song.getArtworkUrl())
                            .into(playlistThumb);
                }
            }
            if (getActivity() != null) {
                // The ads LiveData lives in the activity-scoped ViewModel, so it is shared with
                // other screens hosted by the same activity.
                MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
                // This observer is registered inside the songs observer, so it captures this
                // emission's songs list. Each ad update rebuilds the list from those songs, and
                // the previous emission's observer is removed first.
                mainActivityViewModel.getNativeAdsLiveData().removeObservers(getViewLifecycleOwner());
                mainActivityViewModel.getNativeAdsLiveData().observe(getViewLifecycleOwner(), nativeAds -> {
                    // Once ads are interleaved, adapter positions no longer equal indexes into
                    // songs. Every click handler below therefore converts a position through this
                    // same mixedData.
                    List<Object> mixedData = AdHelper.getMixedData(songs, nativeAds);
                    adapter.updateData(mixedData);
                    // updateData replaces the whole list, so the adapter is told that the entire
                    // data set changed rather than individual rows.
                    adapter.notifyDataSetChanged();
                    // The listener is replaced on every ad update so its handlers close over the
                    // mixedData that the adapter is currently showing.
                    adapter.setListener(new SongAdapter.SongAdapterListener() {
                        @Override
                        public void onClick(int position) {
                            // Converts the tapped adapter position into an index into songs. The
                            // full songs list is then handed over as the queue, starting at that
                            // index.
                            int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedData);

                            // The song is recorded in shared preferences as recent before playback
                            // is handed to the base class.
                            SharedPrefHelper.getInstance(getContext()).addRecentSong(songs.get(currentIndex));
                            handleSaveQueueAndPlaySong(songs, currentIndex);
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        }

                        @Override
                        public void onClickMore(int position) {
                            int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedData);
                            Song song = songs.get(currentIndex);
                            // A null entry at the mapped index ends the handler before the options
                            // dialog opens.
                            if (song == null) return;
                            String title = song.getTitle();
                            SongOptionsDialog songOptionsDialog = new SongOptionsDialog(title);
                            songOptionsDialog.show(getChildFragmentManager(), songOptionsDialog.getTag());
                            songOptionsDialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {

                                @Override
                                public void onAddToFavorite() {
                                    if (getActivity() != null) {
                                        recentViewModel.insertSong(song);
                                        // The song row is stored locally first, then the link
                                        // pairing its id with playlist id 1.
                                        PlaylistSong playlistSong = new PlaylistSong(song.getId(), 1);
                                        recentViewModel.insertPlaylistSong(playlistSong);
                                        songOptionsDialog.dismiss();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                                        Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                                        // Besides the local insert, the request service's
                                        // increaseFavorite is called with the song's id.
                                        RequestService.getInstance(null).increaseFavorite(song.getId());
                                    }
                                }

                                @Override
                                public void onAddTo() {
                                    // The options dialog closes before the playlist picker opens,
                                    // so only one of them is shown at a time.
                                    songOptionsDialog.dismiss();
                                    PlaylistListDialog playlistListDialog = new PlaylistListDialog(title);
                                    playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                                    playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                                        @Override
                                        public void onAddToPlaylist(@NonNull Playlist playlist) {
                                            String songId = song.getId();
                                            // Links the song to the picked playlist's id. The song
                                            // itself is then inserted just before the link, the
                                            // same order as in onAddToFavorite.
                                            PlaylistSong playlistSong = new PlaylistSong(songId, playlist.getId());
                                            recentViewModel.insertSong(song);
                                            recentViewModel.insertPlaylistSong(playlistSong);
                                            playlistListDialog.dismiss();
                                            Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();

                                            if (getActivity() != null) {
                                                Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle(), playlist.getName());
                                            }
                                            // Adding a song to any playlist increases the same
                                            // favorite counter as the favorite action.
                                            RequestService.getInstance(null).increaseFavorite(song.getId());
                                        }

                                        @Override
                                        public void onCreateNewPlaylist() {
                                            // The name dialog opens on top of the playlist picker,
                                            // and the picker stays open until a valid name is
                                            // confirmed.
                                            SaveMyPlaylistDialog dialog = new SaveMyPlaylistDialog();
                                            dialog.show(getChildFragmentManager(), dialog.getTag());
                                            dialog.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                                                @Override
                                                public void onOk(String name) {
                                                    if (getActivity() == null) return;
                                                    // An empty or null name returns early and leaves the
                                                    // dialog open, so the user can type again or cancel.
                                                    if (TextUtils.isEmpty(name)) return;
                                                    dialog.dismiss();
                                                    Playlist newPlaylist = new Playlist(name);
                                                    newPlaylist.setImage("");
                                                    newPlaylist.setType(Consts.IS_PRIVATE_PLAYLIST);
                                                    // The song id is passed together with the new
                                                    // playlist, and the view model receives both in one
                                                    // call.
                                                    recentViewModel.insertPlaylist(newPlaylist, song.getId());
                                                    // Both dialogs close after a successful create;
                                                    // cancelling closes only the name dialog and leaves
                                                    // the picker open.
                                                    playlistListDialog.dismiss();
                                                    Event.logPolicyAction(FirebaseAnalytics.getInstance(getActivity()), Event.POLICY_ACTION_CREATE_MY_PLAYLIST);
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();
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
                                        // The activity goes to the share helper through a
                                        // WeakReference, so the helper does not hold it strongly.
                                        WeakReference<Context> weakReference = new WeakReference<>(getActivity());
                                        Helper.shareSong(song, weakReference);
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

}
