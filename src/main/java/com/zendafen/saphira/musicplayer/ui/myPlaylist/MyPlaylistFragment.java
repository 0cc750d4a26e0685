/*
 * Shows the songs of one locally stored playlist on top of BasePlaylistFragment, and lets the user
 * play a song or remove or share it. onCreate reads the playlist id, name and thumbnail from the
 * arguments, and onCreateView builds the base view and paints the header. setUpViewModel observes
 * the playlist's songs; for each non-null list it observes the activity's native ads, mixes them
 * into the adapter data and installs click handlers that map adapter positions back to song
 * indexes. Removal goes to the local repository first and is sent to the server only when a
 * session user with an API token exists.
 */
package com.zendafen.saphira.musicplayer.ui.myPlaylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlaylistFragment;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.customs.EmptyImageView;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalSongOptionsDialog;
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

public class MyPlaylistFragment extends BasePlaylistFragment {
    /**
     * Argument keys; callers must use these same strings when building the navigation bundle.
     */
    public static final String PLAYLIST_THUMBNAIL = "thumbnail";
    public static final String PLAYLIST_ID = "id";
    public static final String PLAYLIST_NAME = "name";

    private String playlistName;
    private String playlistThumbUrl;
    /**
     * -1 marks a missing id, and setUpViewModel does nothing while it holds. Bundle.getInt returns
     * 0 when the key is absent, so -1 only remains when there are no arguments at all.
     */
    int playlistId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            playlistName = bundle.getString(PLAYLIST_NAME);
            playlistThumbUrl = bundle.getString(PLAYLIST_THUMBNAIL);
            playlistId = bundle.getInt(PLAYLIST_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The old image is cleared and a placeholder shown until the first song's artwork loads in
        // the songs observer.
        playlistThumb.setImageDrawable(null);
        playlistThumb.setBackground(getResources().getDrawable(R.drawable.bg_playlist_placeholder));
        int bannerHeight = (int) getResources().getDimension(R.dimen.image_size);
        // Without a thumbnail URL the header keeps its default background.
        if (playlistThumbUrl != null) {
            Color.loadBgBannerAverage(bannerHeight, playlistContainer, playlistThumbUrl);
        }
        return view;
    }

    /**
     * Leaves the title alone when no name was passed.
     */
    protected void setUpTitle() {
        if (playlistName != null) {
            playlistTitle.setText(playlistName);
            toolbar.setTitle(playlistName);
        }
    }

    @Override
    protected void setUpViewModel(RecyclerView root, SongAdapter songAdapter) {
        // Do nothing as playlist id is invalid
        if (playlistId == -1) return;

        // Do nothing as activity is null. Safety first!!!
        if (getActivity() == null) return;

        // Get view model.
        MyPlaylistViewModelFactory factory = new MyPlaylistViewModelFactory(getActivity().getApplication(), playlistId);
        // The factory is needed because MyPlaylistViewModel takes the playlist id in its
        // constructor.
        MyPlaylistViewModel viewModel = new ViewModelProvider(this, factory).get(MyPlaylistViewModel.class);

        viewModel.getSongs().observe(getViewLifecycleOwner(), songs -> {
            if (songs == null) return;

            // Runs before the ads arrive, so the spinner and empty state update even if the ads
            // list never emits.
            onPlaylistLoaded(songs);

            if (songs.size() > 0) {
                // The first song's artwork serves as the playlist cover.
                Song songThumbnail = songs.get(0);

                // get playlist thumbnail.
                if (songThumbnail != null) {
                    Picasso.get().load(songThumbnail.getArtworkUrl()).into(playlistThumb);
                }
            }
            if (getActivity() == null) return;

            ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
            MainActivityViewModel mainActivityViewModel = viewModelProvider.get(MainActivityViewModel.class);
            mainActivityViewModel.getNativeAdsLiveData().observe(getViewLifecycleOwner(), ads -> {
                // Each ads emission rebuilds the mixed list, so the click handlers below capture
                // this exact list for index mapping.
                List<Object> mixedData = AdHelper.getMixedData(songs, ads);

                songAdapter.updateData(mixedData);
                songAdapter.notifyDataSetChanged();

                songAdapter.setListener(new SongAdapter.SongAdapterListener() {
                    @Override
                    public void onClick(int position) {
                        // Position counts ad rows; it is mapped back to an index into songs, which
                        // is also the index the queue starts from.
                        int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedData);

                        // Save the clicked song to the recent songs.
                        Song song = songs.get(currentIndex);
                        // The tapped song is recorded as recent before playback starts.
                        SharedPrefHelper.getInstance(getContext())
                                .addRecentSong(song);

                        handleSaveQueueAndPlaySong(songs, currentIndex);

                        // Open the media player pane.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }

                    @Override
                    public void onClickMore(int position) {
                        int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedData);

                        Song song = songs.get(currentIndex);
                        // A null entry in the list means there is nothing to show options for.
                        if (song == null) {
                            return;
                        }

                        LocalSongOptionsDialog dialog = new LocalSongOptionsDialog(song.getTitle());
                        dialog.show(getChildFragmentManager(), dialog.getTag());
                        dialog.setOnActionListener(new LocalSongOptionsDialog.OnActionListener() {
                            @Override
                            public void onRemove() {
                                // The pair of song id and playlist id identifies the row to delete
                                // locally and on the server.
                                PlaylistSong playlistSong = new PlaylistSong(song.getId(), playlistId);
                                viewModel.removePlaylistSong(playlistSong);
                                dialog.dismiss();

                                Toast.makeText(getActivity(), getResources().getString(R.string.remove_from_my_playlist), Toast.LENGTH_SHORT).show();

                                // sync to server if possible.
                                User user = SharedPrefHelper
                                        .getInstance(getContext()).getSessionUser();

                                // Only logged-in users with a token get the removal synced; for
                                // others the change stays local.
                                if (user != null && user.getApiToken() != null) {
                                    RequestService requestService = RequestService.getInstance(null);
                                    requestService.syncRemoveSong(
                                            user.getApiToken(),
                                            playlistSong.getPlaylistId(),
                                            playlistSong.getSongId());
                                }
                            }

                            @Override
                            public void onShare() {
                                if (getActivity() != null) {
                                    // The activity is passed weakly so the share helper does not
                                    // keep it alive.
                                    WeakReference<Activity> activityRef = new WeakReference<>(getActivity());
                                    Helper.shareSong(song, activityRef);

                                    // Log share song
                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                    // Logged once the share helper returns, recording the song id
                                    // and title.
                                    Event.logShareSong(firebaseAnalytics, song.getId(), song.getTitle());
                                }

                            }
                        });
                    }
                });
            });
        });
    }

    @Override
    protected void onPlaylistLoaded(List<Song> songList) {
        // The spinner is hidden for every loaded list, empty or not.
        miniLoading.setVisibility(View.GONE);

        super.onPlaylistLoaded(songList);

        // Only an empty list shows the empty-state image; a non-empty reload does not hide it
        // again here.
        if (songList.size() == 0) {
            emptyImageView.setVisibility(View.VISIBLE);
            emptyImageView.setState(EmptyImageView.EmptyState.EMPTY);
        }
    }

    @Override
    protected int getToolbarResId() {
        return R.id.toolbar_profile;
    }
}
