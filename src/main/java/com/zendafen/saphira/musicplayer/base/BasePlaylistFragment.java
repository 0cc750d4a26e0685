/*
 * Base screen for a playlist: a collapsing header with a thumbnail and title above a RecyclerView
 * of songs, using a toolbar that lives in the activity. onCreateView inflates the layout, then
 * binds views, wires the toolbar, builds the list and asks the subclass for its title, in that
 * order. Subclasses load songs through the setUpViewModel hook and call onPlaylistLoaded, which
 * hides the loading spinner and tints the header from the first song's artwork. getToolbarResId
 * chooses which toolbar is used.
 */
package com.zendafen.saphira.musicplayer.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.customs.EmptyImageView;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.appbar.AppBarLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public abstract class BasePlaylistFragment extends BasePlayFragment {
    /**
     * Header container whose background onPlaylistLoaded tints from the first song's artwork.
     */
    protected FrameLayout playlistContainer;
    protected RoundedImageView playlistThumb;
    protected TextView playlistTitle;
    protected Toolbar toolbar;
    protected SpinKitView miniLoading;
    protected EmptyImageView emptyImageView;
    /**
     * Info block in the header, swapped with the toolbar title as the header collapses and
     * expands.
     */
    private LinearLayout playlistInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        playlistContainer = rootView.findViewById(R.id.song_container);

        // setUpView must run before setUpToolbar, since the offset listener reads playlistInfo.
        setUpView(rootView);
        setUpToolbar(rootView);
        setUpPlaylist(rootView);
        setUpTitle();

        return rootView;
    }

    /**
     * Hides the spinner in every case. An empty list or a null first song leaves the background
     * unchanged; otherwise the image_size dimension, cast to int pixels, sizes the artwork load.
     */
    protected void onPlaylistLoaded(List<Song> songs){
        miniLoading.setVisibility(View.GONE);
        if (songs.size() > 0){
            Song song = songs.get(0);
            if (song != null) {
                Color.loadBgBannerAverage(
                        (int) getResources().getDimension(R.dimen.image_size),
                        playlistContainer,
                        song.getArtworkUrl());
            }
        }
    }

    private void setUpView(View rootView) {
        playlistInfo = rootView.findViewById(R.id.info_container);
        playlistThumb = rootView.findViewById(R.id.playlist_thumb);
        playlistTitle = rootView.findViewById(R.id.playlist_title);
        miniLoading = rootView.findViewById(R.id.mini_loading);
        emptyImageView = rootView.findViewById(R.id.empty);
    }

    private void setUpToolbar(View rootView) {
        if (getActivity() != null) {
            // The toolbar is looked up in the activity rather than in this fragment's view, and is
            // made visible.
            toolbar = getActivity().findViewById(getToolbarResId());
            toolbar.setVisibility(View.VISIBLE);

            View title = getToolbarTitleView(toolbar);
            AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The header is fully collapsed when the offset's magnitude equals the scroll
                    // range. With a range of 300, an offset of -300 shows the toolbar title and
                    // hides the info block; any smaller offset does the reverse. INVISIBLE keeps
                    // the info block's space in the layout.
                    if ((Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange()) == 0) {
                        if (playlistInfo.getVisibility() == View.VISIBLE) {
                            playlistInfo.setVisibility(View.INVISIBLE);
                        }
                        if (title != null) {
                            title.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (playlistInfo.getVisibility() == View.INVISIBLE) {
                            playlistInfo.setVisibility(View.VISIBLE);
                        }
                        if (title != null) {
                            title.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Defaults to the dashboard tab's toolbar; subclasses can override this to use another toolbar
     * id.
     */
    protected int getToolbarResId(){
        return R.id.toolbar_dashboard;
    }

    /**
     * Returns the toolbar's first TextView child, or null when it has none. The offset listener
     * skips the title's visibility changes when it gets null.
     */
    protected View getToolbarTitleView(Toolbar toolbar){
        View view = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                view = child;
                break;
            }
        }
        return view;
    }

    protected abstract void setUpTitle();

    private void setUpPlaylist(View rootView) {
        RecyclerView playlist = rootView.findViewById(R.id.playlist);
        // A fixed size lets the RecyclerView skip measuring itself again when the adapter's
        // contents change.
        playlist.setHasFixedSize(true);
        playlist.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        SongAdapter adapter = new SongAdapter(getContext(), R.layout.row_song);
        playlist.setAdapter(adapter);
        setUpViewModel(playlist, adapter);
    }

    /**
     * Hook for subclasses to feed songs into the adapter. The default binds nothing, so the list
     * stays empty.
     */
    protected void setUpViewModel(RecyclerView playlist, SongAdapter songAdapter) {
    }
}
