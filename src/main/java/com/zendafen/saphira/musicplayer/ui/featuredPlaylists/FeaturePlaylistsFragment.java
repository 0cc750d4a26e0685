/*
 * Shows featured playlists in a two-column grid mixed with native ads, and opens a playlist's page
 * when one is tapped. It combines two sources: playlists from FeaturedPlaylistsViewModel and
 * native ads from the activity-scoped MainActivityViewModel. The ads LiveData is observed only
 * after a non-null playlist list arrives. Each ads emission rebuilds the mixed list, refreshes the
 * adapter, hides the spinner and rewires the click listener.
 */
package com.zendafen.saphira.musicplayer.ui.featuredPlaylists;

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

public class FeaturePlaylistsFragment extends Fragment {
    private SpinKitView miniLoading;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playlists, container, false);
        // The toolbar belongs to the hosting activity, so it is only touched when the fragment is
        // attached.
        if (getActivity() != null) {
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar_dashboard);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(getString(R.string.featured_playlist_list));
        }

        RecyclerView recyclerView = root.findViewById(R.id.playlist_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(root.getContext(), 2));

        PlaylistAdapter playlistAdapter = new PlaylistAdapter(getContext(),
                R.layout.row_playlist);
        recyclerView.setAdapter(playlistAdapter);

        // Scoped to this fragment, so the featured list survives configuration changes but not
        // leaving the screen.
        FeaturedPlaylistsViewModel featuredPlaylistsViewModel = new ViewModelProvider(this).get(FeaturedPlaylistsViewModel.class);

        miniLoading = root.findViewById(R.id.mini_loading);
        miniLoading.setVisibility(View.VISIBLE);

        featuredPlaylistsViewModel.getFeaturedPlaylists().observe(getViewLifecycleOwner(), playlists -> {
            if (playlists == null) return;
            if (getActivity() == null) return;

            // The ads view model comes from the activity's provider, so this screen shares one ads
            // list with anything else using that activity scope.
            ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
            MainActivityViewModel mainActivityViewModel = viewModelProvider.get(MainActivityViewModel.class);
            mainActivityViewModel.getNativeAdsLiveData().observe(getViewLifecycleOwner(), unifiedNativeAds -> {
                // Reversing a copy keeps the shared ads list in its original order for other
                // observers.
                List<UnifiedNativeAd> unifiedNativeAdList = new ArrayList<>(unifiedNativeAds);
                Collections.reverse(unifiedNativeAdList);
                List<Object> mixedData =
                        AdHelper.getMixedData(playlists, unifiedNativeAdList);

                playlistAdapter.updateData(mixedData);
                playlistAdapter.notifyDataSetChanged();

                miniLoading.setVisibility(View.GONE);

                playlistAdapter.setListener(position -> {
                    // Adapter positions count ad rows too; the helper maps a position in the mixed
                    // list back to its index in playlists.
                    int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedData);
                    Playlist playlist = playlists.get(currentIndex);
                    if (playlist != null) {
                        // The keys id, name and thumbnail are the same ones MyPlaylistFragment
                        // reads from its arguments.
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", playlist.getId());
                        bundle.putString("name", playlist.getName());
                        bundle.putString("thumbnail", playlist.getThumbnailUrl());
                        Navigation.findNavController(root)
                                .navigate(R.id.action_view_playlist, bundle);
                    }
                });
            });
        });
        return root;
    }
}
