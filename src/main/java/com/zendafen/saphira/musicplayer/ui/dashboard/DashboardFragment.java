/*
 * Builds the home screen from one layout. The first dashboard emission hides the spinner and fills
 * the banner pager, chart, playlist and featured-playlist rows, each through its own observer on
 * the same dashboard LiveData, while the recent row follows a separate recent-songs LiveData fed
 * from shared preferences. setUpView must run before setUpBanner because the banner observer
 * toggles the loading and content views that setUpView looks up. Song taps hand the list and index
 * to handleSaveQueueAndPlaySong and expand the activity's sliding panel, and the more button opens
 * option dialogs that write through the view model. A playlist bundle arriving from a notification
 * triggers at most one navigation to the playlist screen per fragment instance.
 */
package com.zendafen.saphira.musicplayer.ui.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.BannerAdapter;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.interfaces.SongType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.customs.Circle;
import com.zendafen.saphira.musicplayer.ui.dialog.PlaylistListDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SongOptionsDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: banner pager, recent songs, chart, playlists and featured playlists. Most sections
 * are filled from the shared dashboard LiveData and redrawn on each emission.
 */
public class DashboardFragment extends BasePlayFragment {

    /**
     * Spinner that stays visible until the banner observer receives its first dashboard emission,
     * null included.
     */
    private SpinKitView loading;
    /**
     * Holds every section and stays hidden until that same first emission.
     */
    private RelativeLayout contentContainer;
    /**
     * Scoped to this fragment, so it lives as long as the fragment instance rather than the view.
     */
    DashboardViewModel dashboardViewModel;
    /**
     * Activity-scoped; stays null when no activity is attached during onCreateView, which makes
     * handleNotification register nothing.
     */
    private MainActivityViewModel mainActivityViewModel;
    /**
     * Its background is recoloured to the colour of whichever banner is selected in the pager.
     */
    ConstraintLayout bannerContainer;
    /**
     * Set after the first notification navigation; as a field it outlives view recreation, so a
     * bundle redelivered to the new view's observer does not navigate a second time.
     */
    private boolean isOpenFromNotificationOnce = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setUpView(root);
        dashboardViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);

        if (getActivity() != null) {
            mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
            AppStats appStats = SharedPrefHelper.getInstance(getActivity()).getAppStats();
            // Ads are skipped when there are no stats, on the first two opens and on every third
            // open: opens 1, 2, 3, 6 and 9 build banners at once, while opens 4, 5, 7 and 8 wait
            // for ads.
            if (appStats == null || appStats.getNumberOfAppOpen() <= 2 || appStats.getNumberOfAppOpen() % 3 == 0) {
                setUpBanner(root, new ArrayList<>());
            } else {
                // The dashboard observer that hides the spinner is registered only inside
                // setUpBanner, so on this path the screen keeps loading until a non-null ad list
                // arrives; each further non-null list calls setUpBanner again.
                mainActivityViewModel.getNativeAdsLiveData().observe(getViewLifecycleOwner(), ads -> {
                    if (ads == null) return;
                    Log.d("mylog", "setup banner");
                    setUpBanner(root, ads);
                });
            }
        } else {
            setUpBanner(root, new ArrayList<>());
        }
        // These sections register their own dashboard or recent-songs observers at once,
        // independent of the ad path above.
        setUpRecentPlay(root);
        setUpChart(root);
        setUpPlaylist(root);
        setUpFeaturePlaylist(root);
        handleNotification(root);
        return root;
    }

    /**
     * Wires the see-all buttons, hides the activity toolbar and puts the screen into its loading
     * state.
     */
    private void setUpView(View root) {
        Button btnSeeAllChart = root.findViewById(R.id.see_all_chart);
        // The activity check makes a click that arrives after the fragment is detached do nothing.
        btnSeeAllChart.setOnClickListener(v -> {
            if (getActivity() != null) {
                Navigation.findNavController(root).navigate(R.id.action_view_chart);
            }
        });

        Button btnSeeAllRecent = root.findViewById(R.id.see_all_recent);
        btnSeeAllRecent.setOnClickListener(v -> {
            if (getActivity() != null) {
                Navigation.findNavController(root).navigate(R.id.action_view_recent);
            }
        });

        Button btnSeeAllPlaylist = root.findViewById(R.id.see_all_playlist);
        btnSeeAllPlaylist.setOnClickListener(v -> {
            if (getActivity() != null) {
                Navigation.findNavController(root).navigate(R.id.action_view_playlist_list);
            }
        });

        Button btnSeeAllFeaturePlaylist = root.findViewById(R.id.see_all_feature_playlist);
        btnSeeAllFeaturePlaylist.setOnClickListener(v -> {
            if (getActivity() != null) {
                Navigation.findNavController(root).navigate(R.id.action_view_featured_playlist_list);
            }
        });

        if (getActivity() != null) {
            // The toolbar belongs to the activity layout, not this fragment's view, so it is
            // looked up through getActivity().
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar_dashboard);
            toolbar.setVisibility(View.GONE);
        }

        loading = root.findViewById(R.id.loading);
        contentContainer = root.findViewById(R.id.content_container);
        // Loading is shown and content hidden here; only the banner observer reverses this.
        loading.setVisibility(View.VISIBLE);
        Circle circle = new Circle();
        loading.setIndeterminateDrawable(circle);
        contentContainer.setVisibility(View.GONE);

        bannerContainer = root.findViewById(R.id.banner_container);
    }

    /**
     * Each dashboard emission rebuilds the banner adapter from the banners mixed with the given
     * ads, and rewires the click, page-change and panel-state handling.
     */
    private void setUpBanner(View root, List<UnifiedNativeAd> ads) {
        // The observer reaches the loading and content views through weak references.
        WeakReference<RelativeLayout> contentContainerRef = new WeakReference<>(contentContainer);
        WeakReference<SpinKitView> loadingRef = new WeakReference<>(loading);
        dashboardViewModel.getDashboard().observe(getViewLifecycleOwner(), dashboard -> {
            if (loadingRef.get() != null) {
                loadingRef.get().setVisibility(View.GONE);
            }

            if (contentContainerRef.get() != null) {
                contentContainerRef.get().setVisibility(View.VISIBLE);
            }

            // The spinner is already hidden at this point, so a null dashboard leaves a visible
            // but empty screen; the other sections also return early on null.
            if (dashboard == null) {
                Toast.makeText(getContext(), "Something went wrong! Please try again.", Toast.LENGTH_LONG).show();
                return;
            }

            if (getActivity() == null) return;

            // The pager shows this mixed list, so pager positions do not equal indexes into
            // getBanners().
            List<Object> result = AdHelper.getMixedData(dashboard.getBanners(), ads);
            BannerAdapter bannerAdapter = new BannerAdapter(getContext(), result);
            bannerAdapter.setOnClickListener(position -> {

                // Converts the clicked pager position into an index into getBanners() before the
                // playlist is read.
                int realPosition = AdHelper.reCalculateCurrentIndex(position, result);

                Playlist playlist = dashboard.getBanners().get(realPosition);
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", playlist.getId());
                    bundle.putString("name", playlist.getName());
                    bundle.putString("thumbnail", playlist.getThumbnailUrl());
                    Navigation.findNavController(root).navigate(R.id.action_view_playlist, bundle);
                }
            });
            EnchantedViewPager viewPager = root.findViewById(R.id.viewPager_home);
            viewPager.removeScale();
            // Page margin in pixels between neighbouring banner pages.
            viewPager.setPageMargin(45);
            viewPager.setAdapter(bannerAdapter);

            ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    if (getActivity() == null) return;

                    int realPosition = AdHelper.reCalculateCurrentIndex(position, result);

                    Playlist currentBanner = dashboard.getBanners().get(realPosition);
                    // The banner colour string goes through Color.parseColor, which throws
                    // IllegalArgumentException for a format it does not accept.
                    bannerContainer.setBackgroundColor(Color.parseColor(currentBanner.getColor()));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);

            // The listener only fires on later page changes, so the current page is applied by
            // hand once the pager has processed the new adapter.
            viewPager.post(() -> pageChangeListener.onPageSelected(viewPager.getCurrentItem()));

            // handle case when panel state change
            if (getActivity() == null) return;

            // The field may be null when this runs, so the activity view model is fetched again
            // here.
            MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
            mainActivityViewModel.getPanelState().observe(getViewLifecycleOwner(), panelState -> {
                if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // Only when the panel collapses and the first ad carries video content are all
                    // banner pages rebound.
                    if (ads.size() > 0 && ads.get(0).getMediaContent().hasVideoContent()) {
                        bannerAdapter.notifyDataSetChanged();
                    }
                }
            });
        });
    }

    /**
     * The recent row is driven only by the recent-songs LiveData, which this method seeds from
     * shared preferences.
     */
    private void setUpRecentPlay(View root) {
        LinearLayout recentBox = root.findViewById(R.id.recent_list_container);
        RecyclerView recentList = recentBox.findViewById(R.id.recent_list);
        recentList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext(), RecyclerView.HORIZONTAL, false);
        recentList.setLayoutManager(layoutManager);

        SongAdapter songAdapter = new SongAdapter(getContext(), R.layout.row_song_recent);
        recentList.setAdapter(songAdapter);
        recentBox.setVisibility(View.GONE);
        // The recent box starts hidden, is shown while the list holds songs and hidden again once
        // it is empty.
        dashboardViewModel.getRecentSongs().observe(getViewLifecycleOwner(), songs -> {
            if (songs.size() >= 1) {
                recentBox.setVisibility(View.VISIBLE);
            } else {
                recentBox.setVisibility(View.GONE);
            }
            songAdapter.updateData(songs);
            songAdapter.notifyDataSetChanged();
            // The listener is replaced on each emission so clicks always index into the list that
            // is currently displayed.
            songAdapter.setListener(new SongAdapter.SongAdapterListener() {
                @Override
                public void onClick(int position) {
                    // Stores the tap in the preference list, then plays from the displayed list at
                    // the same index; the row itself refreshes on the next chart tap or onResume.
                    SharedPrefHelper.getInstance(getContext()).addRecentSong(songs.get(position));
                    handleSaveQueueAndPlaySong(songs, position);
                    if (getActivity() == null || !(getActivity() instanceof MainActivity)) return;
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }

                @Override
                public void onClickMore(int position) {
                    handleClickMore(songs, position, SongType.RECENT);
                }
            });
        });

        List<Song> songs = SharedPrefHelper.getInstance(getContext()).getRecentSongs();
        // Caps the seed at the first 10 entries, for example 15 stored songs show as songs 0 to 9;
        // setRecentSongs applies the same cap.
        if (songs.size() > 10) {
            songs = songs.subList(0, 10);
        }
        dashboardViewModel.setRecentSongs(songs);
    }

    /**
     * Fills a vertical list with the dashboard chart and replaces its listener on each emission.
     */
    private void setUpChart(View root) {
        RecyclerView chartList = root.findViewById(R.id.chart_list);
        chartList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext());
        chartList.setLayoutManager(layoutManager);

        SongAdapter songAdapter = new SongAdapter(getContext(), R.layout.row_song);
        chartList.setAdapter(songAdapter);

        dashboardViewModel.getDashboard().observe(getViewLifecycleOwner(), dashboard -> {
            if (dashboard == null) return;
            songAdapter.updateData(dashboard.getChart());
            songAdapter.notifyDataSetChanged();
            songAdapter.setListener(new SongAdapter.SongAdapterListener() {
                @Override
                public void onClick(int position) {
                    SharedPrefHelper.getInstance(getContext()).addRecentSong(dashboard.getChart().get(position));
                    // Re-reads the preference list so the recent row shows the tapped chart song
                    // straight away.
                    dashboardViewModel.setRecentSongs(SharedPrefHelper.getInstance(getContext()).getRecentSongs());
                    handleSaveQueueAndPlaySong(dashboard.getChart(), position);
                    if (getActivity() == null || !(getActivity() instanceof MainActivity)) return;
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }

                @Override
                public void onClickMore(int position) {
                    List<Song> songs = dashboard.getChart();
                    handleClickMore(songs, position, SongType.SERVER);
                }
            });
        });
    }

    /**
     * Opens the song options dialog for songs.get(position) and wires favourite, add-to-playlist,
     * share and, for recent songs only, remove-from-recent.
     */
    final void handleClickMore(List<Song> songs, int position, SongType songType) {

        Song song = songs.get(position);
        String songTitle = song.getTitle();
        SongOptionsDialog songOptionsDialog = new SongOptionsDialog(songTitle);
        // The type set here is read back below to decide whether the remove-from-recent action is
        // wired.
        songOptionsDialog.setSongType(songType);
        songOptionsDialog.show(getChildFragmentManager(), songOptionsDialog.getTag());
        songOptionsDialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
            @Override
            public void onAddToFavorite() {
                if (getActivity() == null) return;
                dashboardViewModel.insertSong(song);
                // The song is stored locally first, then linked to playlist id 1 through a
                // PlaylistSong row.
                PlaylistSong playlistSong = new PlaylistSong(song.getId(), 1);
                dashboardViewModel.insertPlaylistSong(playlistSong);
                songOptionsDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                RequestService.getInstance(null).increaseFavorite(song.getId());
            }

            @Override
            public void onAddTo() {
                songOptionsDialog.dismiss();
                // Replaces the options dialog with a playlist picker whose actions add the song or
                // open the create-playlist dialog.
                PlaylistListDialog playlistListDialog = new PlaylistListDialog(songTitle);
                playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                    @Override
                    public void onAddToPlaylist(Playlist playlist) {
                        PlaylistSong playlistSong = new PlaylistSong(song.getId(), playlist.getId());
                        dashboardViewModel.insertSong(song);
                        dashboardViewModel.insertPlaylistSong(playlistSong);
                        playlistListDialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();
                        if (getActivity() != null) {
                            Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle(), playlist.getName());
                        }
                        RequestService.getInstance(null).increaseFavorite(song.getId());
                    }

                    @Override
                    public void onCreateNewPlaylist() {
                        SaveMyPlaylistDialog bottomSheetFragment = new SaveMyPlaylistDialog();
                        bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
                        bottomSheetFragment.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                            @Override
                            public void onOk(String playlistName) {
                                // Creates a playlist holding only the typed name; the song is not
                                // added to it in this path.
                                Playlist playlist = new Playlist();
                                playlist.setName(playlistName);
                                dashboardViewModel.insertPlaylist(playlist);
                                bottomSheetFragment.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                bottomSheetFragment.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public void onShare() {
                if (getActivity() != null) {
                    // Helper.shareSong receives the activity through a weak reference.
                    WeakReference<Context> weakContext = new WeakReference<>(getActivity());
                    Helper.shareSong(song, weakContext);
                    Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                }
            }
        });

        // only recent songs can be removed from the recent list
        if (songOptionsDialog.getSongType() == SongType.RECENT) {
            // Removing the song rewrites the preference list and pushes its first 10 entries back
            // to the view model, which redraws the recent row or hides it when empty.
            songOptionsDialog.setOnRemoveFromRecentListener(() -> {
                SharedPrefHelper.getInstance(getContext()).removeRecentSong(song);
                List<Song> recentSongs = SharedPrefHelper.getInstance(getContext()).getRecentSongs();
                if (recentSongs.size() > 10) {
                    recentSongs = recentSongs.subList(0, 10);
                }
                dashboardViewModel.setRecentSongs(recentSongs);
                songOptionsDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.remove_from_recent_played), Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Fills the horizontal playlist row from the dashboard and opens the tapped playlist with its
     * id, name and thumbnail in a bundle.
     */
    private void setUpPlaylist(View root) {
        RecyclerView playlistList = root.findViewById(R.id.playlist_list);
        playlistList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext(), RecyclerView.HORIZONTAL, false);
        playlistList.setLayoutManager(layoutManager);

        PlaylistAdapter playlistAdapter = new PlaylistAdapter(getContext(), R.layout.row_playlist_dashboard);
        playlistList.setAdapter(playlistAdapter);

        dashboardViewModel.getDashboard().observe(getViewLifecycleOwner(), dashboard -> {
            if (dashboard == null) return;
            playlistAdapter.updateData(dashboard.getPlaylists());
            playlistAdapter.notifyDataSetChanged();
            playlistAdapter.setListener(position -> {
                Playlist playlist = dashboard.getPlaylists().get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", playlist.getId());
                bundle.putString("name", playlist.getName());
                bundle.putString("thumbnail", playlist.getThumbnailUrl());
                Navigation.findNavController(root).navigate(R.id.action_view_playlist, bundle);
            });
        });
    }

    /**
     * The featured row is hidden when the stored config flag is 0, but its adapter is still filled
     * from every dashboard emission.
     */
    private void setUpFeaturePlaylist(View root) {

        // Reads the config with getActivity() as the context, so this relies on the fragment being
        // attached while the view is created.
        Config config = SharedPrefHelper.getInstance(getActivity()).getConfig();
        LinearLayout featurePlaylistContainer = root.findViewById(R.id.feature_playlist_container);
        if (config.getIsShowFeatured() == 0) {
            featurePlaylistContainer.setVisibility(View.GONE);
        } else {
            featurePlaylistContainer.setVisibility(View.VISIBLE);
        }

        RecyclerView rvFeaturePlaylist = root.findViewById(R.id.feature_playlist_list);
        rvFeaturePlaylist.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext(), RecyclerView.HORIZONTAL, false);
        rvFeaturePlaylist.setLayoutManager(layoutManager);

        PlaylistAdapter playlistAdapter = new PlaylistAdapter(getContext(), R.layout.row_playlist_dashboard);
        rvFeaturePlaylist.setAdapter(playlistAdapter);

        dashboardViewModel.getDashboard().observe(getViewLifecycleOwner(), dashboard -> {
            if (dashboard == null) return;
            playlistAdapter.updateData(dashboard.getFeaturedPlaylists());
            playlistAdapter.notifyDataSetChanged();
            playlistAdapter.setListener(position -> {
                Playlist playlist = dashboard.getFeaturedPlaylists().get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", playlist.getId());
                bundle.putString("name", playlist.getName());
                bundle.putString("thumbnail", playlist.getThumbnailUrl());
                Navigation.findNavController(root).navigate(R.id.action_view_playlist, bundle);
            });
        });
    }

    /**
     * Reloading on each resume picks up recent songs recorded while the screen was away, including
     * recent-row taps that did not refresh the row.
     */
    @Override
    public void onResume() {
        super.onResume();
        dashboardViewModel.setRecentSongs(SharedPrefHelper.getInstance(getContext()).getRecentSongs());

    }

    /**
     * The activity view model holds the bundle; navigation happens on the first delivered value
     * only, guarded by isOpenFromNotificationOnce.
     */
    public void handleNotification(View root) {
        if (mainActivityViewModel != null) {
            mainActivityViewModel.getNotificationBundleLiveData().observe(getViewLifecycleOwner(), bundle -> {
                if (!isOpenFromNotificationOnce) {
                    Navigation.findNavController(root).navigate(R.id.action_view_playlist, bundle);
                    isOpenFromNotificationOnce = true;
                }
            });
        }
    }
}
