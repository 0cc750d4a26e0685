/*
 * One page of the profile tabs, showing either the user's favorite songs or the user's own
 * playlists, chosen by the tab_type argument. newInstance stores the type in the arguments,
 * onCreate reads it back and onCreateView picks setUpFavorites or setUpMyPlaylist. Both read from
 * a ProfileViewModel scoped to the activity, so both tabs and ProfileFragment share one instance.
 * Each observer puts a null at index 0 of the received list as a header slot, so adapter positions
 * are list indexes that count it. Favorites can be played, shared or removed; playlists can be
 * created, opened or deleted, and removals are sent to the server when a session token exists.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.interfaces.PlaylistType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dialog.ConfirmRemoveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalPlaylistOptionsDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.LocalSongOptionsDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends BasePlayFragment {

    /**
     * Tab type values passed to newInstance; ProfilePagerAdapter uses TAB_FAVORITE for page 0 and
     * TAB_MY_PLAYLIST for every other page.
     */
    public static final int TAB_FAVORITE = 1;
    public static final int TAB_MY_PLAYLIST = 2;

    /**
     * The fragment argument holding the tab type of this fragment.
     */
    private static final String TAB_TYPE = "tab_type";

    /**
     * Stays TAB_FAVORITE when the fragment is created without arguments.
     */
    private int tabType = TAB_FAVORITE;
    /**
     * Assigned in onCreateView from the activity's ViewModelProvider, and only when an activity is
     * attached.
     */
    ProfileViewModel profileViewModel;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the tab
     * type travels in the arguments instead.
     */
    public PlaceholderFragment() {
    }

    /**
     * Storing the type in the arguments lets it survive recreation, because the framework restores
     * a fragment's arguments.
     */
    public static PlaceholderFragment newInstance(int tabType) {
        Bundle args = new Bundle();
        args.putInt(TAB_TYPE, tabType);
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If arguments exist but lack the key, getInt gives 0, which is not TAB_FAVORITE, so
        // onCreateView sets up the playlist tab.
        if (getArguments() != null)
            tabType = getArguments().getInt(TAB_TYPE);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both tab types inflate this one layout and fill its item_rv list and see-all button.
        View view = inflater.inflate(R.layout.fragment_profile_tab_favorite, container, false);

        // With no activity the view model cannot be fetched, so the bare layout is returned with
        // no list or observers.
        if (getActivity() == null)
            return view;

        profileViewModel = new ViewModelProvider(getActivity())
                .get(ProfileViewModel.class);

        // Any tab type other than TAB_FAVORITE gets the playlist setup.
        if (tabType == TAB_FAVORITE) {
            setUpFavorites(view);
        } else {
            setUpMyPlaylist(view);
        }
        return view;
    }

    private void setUpFavorites(final View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.item_rv);

        final Button seeAll = view.findViewById(R.id.see_all_my_favorite);
        seeAll.setOnClickListener(v -> {
            /* go to Playlist Fragment. */
            Bundle args = new Bundle();
            // Id 1 is the favorites playlist, as on the profile's own see-all.
            args.putInt("id", 1);
            // The title is a literal here, not a string resource, so it is not translated.
            args.putString("name", "Your Favorites");
            args.putString("thumbnail", null);
            Navigation.findNavController(view).navigate(R.id.action_view_my_playlist, args);
        });

        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2);
        // In a horizontal grid the two spans are rows, so items stack two high and the list
        // scrolls sideways.
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header at position 0 takes both rows as a column of its own; after it,
                // positions 1 and 2 share the second column, 3 and 4 the third, and so on.
                if (position == 0)
                    return 2;
                else
                    return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        final SongAdapter adapter = new SongAdapter(getContext(),
                R.layout.row_song_favorite, R.layout.row_song_favorite_header);
        recyclerView.setAdapter(adapter);

        // A null list hides see-all and stops; an empty list also hides it but goes on, so the
        // header is still shown.
        profileViewModel.getMyFavorites().observe(getViewLifecycleOwner(), list -> {
            if (list == null) {
                seeAll.setVisibility(View.GONE);
                return;
            } else if (list.size() == 0) {
                seeAll.setVisibility(View.GONE);
            } else {
                seeAll.setVisibility(View.VISIBLE);
            }

            // The header slot is added only when index 0 is not already null, so if the same list
            // object is delivered again it does not get a second header; an empty list becomes
            // [null]. The list object from the LiveData is changed in place.
            if (list.size() == 0 || list.get(0) != null) {
                list.add(0, null);
            }

            adapter.updateData(list);
            adapter.notifyDataSetChanged();

            // The listeners are set again on each update so they read the latest list.
            adapter.setListener(new SongAdapter.SongAdapterListener() {
                @Override
                public void onClick(int position) {
                    // remember as recent song
                    SharedPrefHelper.getInstance(getContext()).addRecentSong(list.get(position));
                    // start new play queue
                    handleSaveQueueAndPlaySong(list.subList(1, list.size()), position - 1);
                    // The instanceof check also fails on null; expanding the sliding panel brings
                    // the player into view.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity main = (MainActivity) getActivity();
                        main.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }

                @Override
                public void onClickMore(int position) {
                    final Song selectedSong = list.get(position);
                    final LocalSongOptionsDialog dialog = new LocalSongOptionsDialog(selectedSong.getTitle());
                    dialog.show(getChildFragmentManager(), dialog.getTag());
                    dialog.setOnActionListener(new LocalSongOptionsDialog.OnActionListener() {
                        @Override
                        public void onRemove() {
                            // Playlist id 1 is the favorites playlist, the same id the see-all
                            // button opens.
                            PlaylistSong playlistSong = new PlaylistSong(selectedSong.getId(), 1);
                            // The song is removed locally first; the server is told only when a
                            // session user with an API token exists.
                            profileViewModel.removePlaylistSong(playlistSong);
                            dialog.dismiss();

                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();

                            User sessionUser = SharedPrefHelper.getInstance(getContext()).getSessionUser();
                            if (sessionUser != null && sessionUser.getApiToken() != null) {
                                RequestService.getInstance(null).syncRemoveSong(
                                        sessionUser.getApiToken(),
                                        playlistSong.getPlaylistId(),
                                        playlistSong.getSongId()
                                );
                            }
                        }

                        @Override
                        public void onShare() {
                            if (getActivity() != null) {
                                // A WeakReference does not keep the activity from being
                                // garbage-collected.
                                WeakReference<Activity> weakReference = new WeakReference<Activity>(getActivity());
                                Helper.shareSong(selectedSong, weakReference);
                                // Logs the share with the song's id and title to Firebase
                                // Analytics.
                                Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()),
                                        selectedSong.getId(), selectedSong.getTitle());
                            }
                        }
                    });
                }
            });

            // The header's play action queues every favorite from the first song; it does nothing
            // when the list holds only the header slot.
            adapter.setSongHeaderListener(() -> {
                if (list.size() > 1) {
                    handleSaveQueueAndPlaySong(list.subList(1, list.size()), 0);
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity main = (MainActivity) getActivity();
                        main.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
            });

        });
    }

    /**
     * Shows the user's playlists in one horizontal row, with a header item at index 0 that opens
     * the create-playlist dialog.
     */
    private void setUpMyPlaylist(View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.item_rv);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        // One layout for playlist rows and one for the header item.
        final PlaylistAdapter adapter = new PlaylistAdapter(getContext(), R.layout.row_playlist_local,
                R.layout.row_playlist_header);
        recyclerView.setAdapter(adapter);

        profileViewModel.getMyPlaylists().observe(getViewLifecycleOwner(), list -> {
            if (list == null)
                return;

            // Adds the same header slot as the favorites tab, so an empty list still shows the
            // create header.
            if (list.size() == 0 || list.get(0) != null) {
                list.add(0, null);
            }

            // Marks the items as local playlists for the adapter.
            adapter.setPlaylistType(PlaylistType.LOCAL);
            adapter.updateData(list);
            adapter.notifyDataSetChanged();

            adapter.setHeaderListener(() -> {
                final SaveMyPlaylistDialog dialog = new SaveMyPlaylistDialog();
                dialog.show(getChildFragmentManager(), dialog.getTag());

                dialog.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                    @Override
                    public void onOk(String name) {
                        // create new my playlist
                        final Playlist playlist = new Playlist();
                        // The new playlist is given only its name before it is inserted through
                        // the view model.
                        playlist.setName(name);
                        profileViewModel.insert(playlist);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
            });

            adapter.setListener(position -> {
                /* go to Playlist Fragment. */
                Bundle args = new Bundle();
                // The position counts the header slot at 0, so it indexes list directly.
                args.putInt("id", list.get(position).getId());
                args.putString("name", list.get(position).getName());
                args.putString("thumbnail", list.get(position).getThumbnailUrl());
                Navigation.findNavController(view).navigate(R.id.action_view_my_playlist, args);
            });

            adapter.setPlaylistOptionListener(position -> {
                // Taken before the dialogs open, so the later confirm removes this playlist
                // object.
                final Playlist playlist = list.get(position);
                final LocalPlaylistOptionsDialog dialog = new LocalPlaylistOptionsDialog(playlist.getName());
                dialog.show(getChildFragmentManager(), dialog.getTag());
                // The options dialog has a single action here: it closes and opens a confirm
                // dialog, and only its OK removes the playlist.
                dialog.setOnActionListener(() -> {
                    dialog.dismiss();
                    final ConfirmRemoveMyPlaylistDialog confirmRemoveMyPlaylistDialog = new ConfirmRemoveMyPlaylistDialog();
                    confirmRemoveMyPlaylistDialog.show(getChildFragmentManager(), confirmRemoveMyPlaylistDialog.getTag());
                    confirmRemoveMyPlaylistDialog.setOnActionListener(new ConfirmRemoveMyPlaylistDialog.OnActionListener() {
                        @Override
                        public void onOk() {
                            profileViewModel.removePlaylist(playlist);
                            confirmRemoveMyPlaylistDialog.dismiss();

                            User sessionUser = SharedPrefHelper.getInstance(getContext()).getSessionUser();
                            // Read whether or not a user is logged in; its install time is sent
                            // only with the server removal below.
                            AppStats stats = SharedPrefHelper.getInstance(getContext()).getAppStats();
                            if (sessionUser != null && sessionUser.getApiToken() != null) {
                                RequestService.getInstance(null).syncRemovePlaylist(
                                        sessionUser.getApiToken(),
                                        playlist.getId(),
                                        stats.getInstallTime()
                                );
                            }
                        }

                        @Override
                        public void onCancel() {
                            confirmRemoveMyPlaylistDialog.dismiss();
                        }
                    });
                });
            });
        });
    }

}
