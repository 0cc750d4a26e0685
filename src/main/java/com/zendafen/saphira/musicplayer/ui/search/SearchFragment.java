/*
 * Drives a song search screen that switches between three panes: a list of recent keywords, a list
 * of song results, and an info image with an empty state. A keyword can be submitted by focus
 * loss, by a tap on the left drawable or by the Enter key. It goes to the fragment-scoped
 * SearchViewModel, whose result LiveData this fragment observes. Each result list is mixed with
 * native ad rows from the activity-scoped MainActivityViewModel before it is shown. The isSearched
 * flag is set by every submit and cleared by clearSearch, and it decides whether a recent-search
 * update may take over the screen. Song rows start playback or open dialogs to add a song to
 * favorites or to a playlist, or to share it.
 */
package com.zendafen.saphira.musicplayer.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.RecentSearchAdapter;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.customs.EmptyImageView;
import com.zendafen.saphira.musicplayer.ui.dialog.PlaylistListDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.RequestSongDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SongOptionsDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BasePlayFragment {

    private LinearLayout searchInfo;
    private RecyclerView searchListRV;
    private RelativeLayout recentSearchContainer;
    private EmptyImageView emptyInfo;
    SearchViewModel searchViewModel;
    SpinKitView loading;
    EditText searchInput;

    /**
     * Set to true by every submit path and by a tap on a recent keyword, and set back to false
     * only in clearSearch. While it is true, recent-search updates refresh the adapter but do not
     * switch panes.
     */
    boolean isSearched = false;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // Scoped to this fragment, so it is kept across configuration changes. It must exist
        // before setUpRecentSearch and setUpSearch observe its LiveData.
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        searchInfo = rootView.findViewById(R.id.search_info);
        recentSearchContainer = rootView.findViewById(R.id.recent_search_container);
        emptyInfo = rootView.findViewById(R.id.empty_img);

        // Observers registered below fire only once the view lifecycle is started. By then all
        // four setups have assigned the fields those observers touch, such as searchListRV,
        // searchInput and loading.
        setUpView(rootView);
        setUpRecentSearch(rootView);
        setUpSearch(rootView);
        setUpRequestSong(rootView);

        return rootView;
    }

    private void setUpView(View rootView) {
        loading = rootView.findViewById(R.id.loading);

        if (getActivity() != null) {
            // The search toolbar belongs to the host activity's layout, not this fragment's, so it
            // is found through getActivity and hidden there.
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar_search);
            toolbar.setVisibility(View.GONE);
        }
    }

    private void setUpRequestSong(View rootView) {
        Button request = rootView.findViewById(R.id.request);
        request.setOnClickListener(view -> {

            if (getContext() == null) {
                return;
            }

            RequestSongDialog dialog = new RequestSongDialog(getContext());
            dialog.show();
        });
    }

    private void setUpRecentSearch(View rootView) {

        if (getActivity() == null) {
            return;
        }

        RecyclerView list = rootView.findViewById(R.id.recent_search_list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        RecentSearchAdapter adapter = new RecentSearchAdapter(getContext(), R.layout.row_recent_search);
        list.setAdapter(adapter);

        searchViewModel.getRecentSearches().observe(getViewLifecycleOwner(), recentSearches -> {
            // The empty info shows when there is no list, or when the list is empty and no search
            // is active. With a search active, an empty list falls through, so the result pane
            // stays in place.
            if (recentSearches == null || (recentSearches.size() == 0 && !isSearched)) {
                showEmptyInfo(EmptyImageView.EmptyState.SEARCH);
                // The adapter is still given an empty list so that deleted rows disappear from it.
                if (recentSearches != null) {
                    adapter.updateData(recentSearches);
                    adapter.notifyDataSetChanged();
                }

                return;
            }

            if (!isSearched) {
                showRecentSearchList();
            }
            adapter.updateData(recentSearches);
            adapter.notifyDataSetChanged();

            // The listener is replaced on each emission so that its callbacks index into the same
            // recentSearches list the adapter was just given.
            adapter.setListener(new RecentSearchAdapter.RecentSearchAdapterListener() {
                @Override
                public void onClick(int currentIndex) {
                    // The client id comes from the stored Config. Without a Config a toast is
                    // shown and no search starts.
                    Config config = SharedPrefHelper.getInstance(getActivity()).getConfig();

                    if (config == null) {
                        Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                        return;
                    }

                    RecentSearch item = recentSearches.get(currentIndex);
                    searchInput.setText(item.getKeyword());
                    // Starts the network search. Its results arrive through getSearchSongs, whose
                    // observer hides the loading spinner again.
                    searchViewModel.setKeyword(item.getKeyword(), config.getScClientId());
                    // Hides all three panes so that only the spinner is visible until results
                    // arrive.
                    showEmptyBody();
                    loading.setVisibility(View.VISIBLE);
                    isSearched = true;
                }

                @Override
                public void onRemove(int currentIndex) {
                    RecentSearch item = recentSearches.get(currentIndex);
                    // Deleting from storage makes the recent-search LiveData emit again, which
                    // reruns this observer and rebinds the adapter.
                    searchViewModel.deleteRecentSearch(item);
                }
            });
        });

        TextView clear = rootView.findViewById(R.id.clear);
        clear.setOnClickListener(view -> {
            // The empty pane is shown at once. While isSearched is true, the observer would not
            // switch to it on the emptied list.
            searchViewModel.deleteAllRecentSearch();
            showEmptyInfo(EmptyImageView.EmptyState.SEARCH);
        });

    }

    private void setUpSearch(View rootView) {

        searchListRV = rootView.findViewById(R.id.search_list);

        emptyInfo.setState(EmptyImageView.EmptyState.SEARCH);

        searchInput = rootView.findViewById(R.id.search_input);
        // Puts a "Search" label on the keyboard action key, with KEYCODE_ENTER as its action id.
        searchInput.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);

        // Losing focus counts as a submit. Blank or whitespace-only text is ignored; any other
        // text is searched and saved as a recent search.
        searchInput.setOnFocusChangeListener((view, hasFocus) -> {
            // code to execute when EditText loses focus
            if (!hasFocus) {
                hideKeyboard(view);

                if (searchInput.getText().toString().trim().equals("")) {
                    return;
                }

                Config config = SharedPrefHelper.getInstance(getActivity()).getConfig();

                if (config == null) {
                    Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    return;
                }

                isSearched = true;
                // The text is sent as typed. Trimming is used only for the blank check above.
                searchViewModel.setKeyword(searchInput.getText().toString(), config.getScClientId());
                showEmptyBody();
                loading.setVisibility(View.VISIBLE);

                RecentSearch recentSearch = new RecentSearch();
                recentSearch.setKeyword(searchInput.getText().toString());
                if (!searchInput.getText().toString().equals("")) {
                    searchViewModel.insertRecentSearch(recentSearch);
                }
            }
        });

        searchInput.setOnTouchListener((v, event) -> {
            final int DRAWABLE_LEFT = 0;
            final int DRAWABLE_RIGHT = 2;

            // Only the press is tested. As an example, with getRight() at 1000 and a right
            // drawable 48 px wide, a press at raw x 952 or more clears. With a left drawable 48 px
            // wide, a press at raw x 48 or less searches.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touch on the right drawable clears the search
                if (event.getRawX() >= (searchInput.getRight() - searchInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    clearSearch();

                    // Consuming the press keeps the EditText from handling it as a normal tap.
                    return true;
                }
                // Touch on the left drawable starts the search
                if (event.getRawX() <= searchInput.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width()) {
                    hideKeyboard(v);

                    if (searchInput.getText().toString().trim().equals("")) {
                        return true;
                    }

                    Config config = SharedPrefHelper.getInstance(getActivity()).getConfig();

                    if (config == null) {
                        Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                        return true;
                    }

                    isSearched = true;
                    searchViewModel.setKeyword(searchInput.getText().toString(), config.getScClientId());
                    showEmptyBody();
                    loading.setVisibility(View.VISIBLE);

                    RecentSearch recentSearch = new RecentSearch();
                    recentSearch.setKeyword(searchInput.getText().toString());

                    if (!searchInput.getText().toString().equals("")) {
                        searchViewModel.insertRecentSearch(recentSearch);
                    }
                }
            }
            // Every other touch, including a search through the left drawable, returns false, so
            // the EditText still takes focus and places the cursor.
            return false;
        });

        // Enter is handled on key down only. Unlike the focus and touch paths, this path does not
        // check for blank text and does not hide the keyboard.
        searchInput.setOnKeyListener((v, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:

                        Config config = SharedPrefHelper.getInstance(getActivity()).getConfig();

                        if (config == null) {
                            Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                            // Returning false lets the EditText handle the Enter key itself.
                            return false;
                        }

                        isSearched = true;
                        searchViewModel.setKeyword(searchInput.getText().toString(), config.getScClientId());
                        showEmptyBody();
                        loading.setVisibility(View.VISIBLE);

                        RecentSearch recentSearch = new RecentSearch();
                        recentSearch.setKeyword(searchInput.getText().toString());
                        if (!searchInput.getText().toString().equals("")) {
                            searchViewModel.insertRecentSearch(recentSearch);
                        }

                        // Consuming Enter stops the EditText from acting on the key itself.
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });

        searchListRV.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext());
        searchListRV.setLayoutManager(manager);

        SongAdapter adapter = new SongAdapter(getContext(), R.layout.row_song);
        searchListRV.setAdapter(adapter);

        searchViewModel.getSearchSongs().observe(getViewLifecycleOwner(), songs -> {

            // Only the latest results keep an ads observer, so earlier or cleared results never
            // come back when the ads emit again.
            if (getActivity() != null) {
                new ViewModelProvider(getActivity()).get(MainActivityViewModel.class).getNativeAdsLiveData().removeObservers(getViewLifecycleOwner());
            }

            // Every emission ends the loading state, whether it holds results, nothing, or a
            // failure.
            loading.setVisibility(View.GONE);

            // A null list comes from a failed request and an empty list from clearSearch or an
            // empty answer. Both show the EMPTY state.
            if (songs == null || songs.size() == 0) {
                showEmptyInfo(EmptyImageView.EmptyState.EMPTY);
                return;
            }

            if (getActivity() == null) {
                return;
            }

            if (getActivity() != null) {
                MainActivityViewModel viewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
                // Each songs emission registers the one observer on the native-ads LiveData. The
                // list it builds mixes ad rows into the songs.
                viewModel.getNativeAdsLiveData().observe(getViewLifecycleOwner(), nativeAds -> {

                    // The adapter rows are this mixed list, so once ads are inserted a row
                    // position no longer equals a song index.
                    List<Object> list = AdHelper.getMixedData(songs, nativeAds);

                    searchListRV.setAdapter(adapter);
                    adapter.updateData(list);
                    adapter.notifyDataSetChanged();

                    showSearchList();

                    // The listener captures this emission's songs and list, so clicks always
                    // resolve against the results currently shown.
                    adapter.setListener(new SongAdapter.SongAdapterListener() {
                        @Override
                        public void onClick(int currentIndex) {

                            // The returned value is used as an index into songs, so it has to turn
                            // a row position in list into a song position.
                            currentIndex = AdHelper.reCalculateCurrentIndex(currentIndex, list);

                            // Adds the chosen song to the recent songs kept in shared preferences
                            // before playback starts.
                            SharedPrefHelper.getInstance(getContext()).addRecentSong(songs.get(currentIndex));

                            // The whole result list is passed along with the chosen index.
                            handleSaveQueueAndPlaySong(songs, currentIndex);

                            // The player panel can be expanded only when the host is MainActivity.
                            if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
                                return;
                            }

                            ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }

                        @Override
                        public void onClickMore(int currentIndex) {
                            currentIndex = AdHelper.reCalculateCurrentIndex(currentIndex, list);
                            handleClickMore(songs, currentIndex);
                        }
                    });
                });
            }
        });
    }

    /**
     * Clear current search list
     */
    public void clearSearch() {
        // setValue notifies the results observer at once, which shows the EMPTY info. The
        // showRecentSearchList call right after replaces it with the recent list.
        searchViewModel.setSearchSongs(new ArrayList<>());
        searchInput.setText("");
        showRecentSearchList();
        isSearched = false;
    }

    /**
     * Handle logic for click more button
     */
    final void handleClickMore(List<Song> songs, int position) {

        // position must be a valid index into songs, not an adapter row position.
        final String songTitle = songs.get(position).getTitle();

        final SongOptionsDialog songOptionsDialog = new SongOptionsDialog(songTitle);
        songOptionsDialog.show(getChildFragmentManager(), songOptionsDialog.getTag());

        final Song song = songs.get(position);
        songOptionsDialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
            @Override
            public void onAddToFavorite() {
                if (getActivity() == null) {
                    return;
                }
                searchViewModel.insertSong(song);
                // The song row is inserted before the PlaylistSong link that refers to it by id.
                // The favorite action always links to playlist id 1.
                PlaylistSong playlistSong = new PlaylistSong(song.getId(), 1);
                searchViewModel.insertPlaylistSong(playlistSong);
                songOptionsDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();

                // Logs the event only after the local inserts and the toast.
                Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());

                // Increase favorite of song
                RequestService.getInstance(null).increaseFavorite(song.getId());
            }

            @Override
            public void onAddTo() {
                // The options dialog is closed before the playlist picker opens, so only one
                // dialog is visible at a time.
                songOptionsDialog.dismiss();
                final PlaylistListDialog playlistListDialog = new PlaylistListDialog(songTitle);
                playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                    @Override
                    public void onAddToPlaylist(Playlist playlist) {
                        // As with favorites, the song is stored and then linked to the chosen
                        // playlist.
                        PlaylistSong playlistSong = new PlaylistSong(song.getId(), playlist.getId());
                        searchViewModel.insertSong(song);
                        searchViewModel.insertPlaylistSong(playlistSong);
                        playlistListDialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();

                        if (getActivity() != null) {
                            Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()),
                                    song.getId(), song.getTitle(), playlist.getName());
                        }

                        // Increase favorite of song
                        RequestService.getInstance(null).increaseFavorite(song.getId());
                    }

                    @Override
                    public void onCreateNewPlaylist() {
                        // Opens a third dialog on top of the playlist picker, which stays open.
                        final SaveMyPlaylistDialog bottomSheetFragment = new SaveMyPlaylistDialog();
                        bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
                        bottomSheetFragment.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                            @Override
                            public void onOk(String name) {
                                Playlist playlist = new Playlist();
                                playlist.setName(name);
                                // Only the new playlist is stored; the song is not added to it
                                // here.
                                searchViewModel.insertPlaylist(playlist);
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

                if (getActivity() == null) {
                    return;
                }

                // The activity is passed in a WeakReference, so Helper.shareSong does not hold it
                // strongly.
                WeakReference<Activity> activityWeakReference = new WeakReference<>(getActivity());
                Helper.shareSong(song, activityWeakReference);
                Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
            }
        });

    }

    /**
     * Show search songs list
     */
    private void showSearchList() {
        searchInfo.setVisibility(View.GONE);
        recentSearchContainer.setVisibility(View.GONE);
        searchListRV.setVisibility(View.VISIBLE);
    }

    /**
     * Show recent search list
     */
    private void showRecentSearchList() {
        searchInfo.setVisibility(View.GONE);
        searchListRV.setVisibility(View.GONE);
        recentSearchContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Show search info with the given empty state
     */
    private void showEmptyInfo(EmptyImageView.EmptyState state) {
        searchListRV.setVisibility(View.GONE);
        recentSearchContainer.setVisibility(View.GONE);
        searchInfo.setVisibility(View.VISIBLE);

        emptyInfo.setState(state);
    }

    /**
     * Used while a request is pending, so that only the loading spinner shows.
     */
    final void showEmptyBody() {
        searchListRV.setVisibility(View.GONE);
        recentSearchContainer.setVisibility(View.GONE);
        searchInfo.setVisibility(View.GONE);
    }

    /**
     * Hide keyboard
     */
    private void hideKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // A flags value of 0 hides the keyboard with no extra conditions.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Lets other classes see whether a search is active or the recent list is showing.
     */
    public boolean isSearched() {
        return isSearched;
    }
}
