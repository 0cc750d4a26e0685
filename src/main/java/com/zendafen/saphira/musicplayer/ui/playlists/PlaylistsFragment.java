/*
 * Shows the playlists in a two-column grid with native ads mixed in, and opens a playlist's screen
 * when one is tapped. onCreateView sets the activity's shared toolbar, builds the grid and its
 * adapter, shows a small spinner, then observes the playlists held by PlaylistsViewModel. For each
 * non-null list it observes the activity-scoped native ads, merges a reversed copy of them with
 * the playlists through AdHelper.getMixedData and hands the result to the adapter. Adapter
 * positions index that mixed list, so the click handler converts them back to playlist indexes
 * before navigating.
 */
package com.zendafen.saphira.musicplayer.ui.playlists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistsFragment extends Fragment {

    /**
     * Spinner shown from view creation until the first merged list reaches the adapter; a null
     * playlist list leaves it visible.
     */
    private SpinKitView miniLoading;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);

        /* setup toolbar */
        if (getActivity() != null) {
            // The toolbar belongs to the activity layout, so it is found through the activity, and
            // this step is skipped while the fragment has no activity.
            Toolbar mToolbar = getActivity().findViewById(R.id.toolbar_dashboard);
            mToolbar.setVisibility(View.VISIBLE);
            mToolbar.setTitle(getString(R.string.playlist_list));
        }

        /* setup recycler view */
        final RecyclerView rv = view.findViewById(R.id.playlist_list);
        rv.setHasFixedSize(true);
        // Two columns, so playlists and ads fill the grid two per row.
        rv.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        final PlaylistAdapter adapter = new PlaylistAdapter(getContext(),
                R.layout.row_playlist);
        rv.setAdapter(adapter);

        // Scoped to this fragment, so the view model outlives configuration changes of this
        // fragment but is not shared with other screens.
        final PlaylistsViewModel playlistsViewModel = new ViewModelProvider(this)
                .get(PlaylistsViewModel.class);

        miniLoading = view.findViewById(R.id.mini_loading);
        miniLoading.setVisibility(View.VISIBLE);

        // Bound to the view lifecycle, so the callback stops when this view is destroyed and
        // starts again for a new view.
        playlistsViewModel.getPlaylists().observe(getViewLifecycleOwner(), list -> {
            if (list == null)
                return;

            if (getActivity() == null) {
                return;
            }

            // Scoped to the activity, so the native ads come from the same view model instance as
            // other screens in this activity use.
            final MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity())
                    .get(MainActivityViewModel.class);
            mainActivityViewModel.getNativeAdsLiveData().observe(getViewLifecycleOwner(), nativeAds -> {
                // Reversing a new list keeps the order of the list held by the LiveData, which
                // other observers may read, unchanged.
                List<UnifiedNativeAd> adsList = new ArrayList<>(nativeAds);
                //reverse data set.
                Collections.reverse(adsList);
                final List<Object> mixedData = AdHelper.getMixedData(list, adsList);
                adapter.updateData(mixedData);
                adapter.notifyDataSetChanged();

                miniLoading.setVisibility(View.GONE);
                adapter.setListener(position -> {
                    // The mixed list contains ad rows as well, so the tapped position is converted
                    // to an index into list before the playlist is looked up.
                    position = AdHelper.reCalculateCurrentIndex(position, mixedData);
                    /* go to Playlist Fragment. */
                    Playlist selectedPlayList = list.get(position);
                    if (selectedPlayList != null) {
                        Bundle args = new Bundle();
                        // The destination reads the playlist from these three keys: id, name and
                        // thumbnail.
                        args.putInt("id", selectedPlayList.getId());
                        args.putString("name", selectedPlayList.getName());
                        args.putString("thumbnail", selectedPlayList.getThumbnailUrl());
                        Navigation.findNavController(view).navigate(R.id.action_view_playlist, args);
                    }
                });
            });

        });

        return view;
    }

}
