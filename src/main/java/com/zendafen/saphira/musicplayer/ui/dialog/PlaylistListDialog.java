/*
 * Builds a bottom sheet showing the song title, a create-playlist button and a list of playlists
 * that the view model supplies as LiveData. Each non-null emission is kept in the playlists field
 * and pushed to the adapter. A tapped row's position can then be mapped back to the matching
 * Playlist for the listener. The listener is optional; with none set, taps do nothing.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.ui.dialog.viewModels.PlaylistListDialogViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists my playlists so one can be picked for the song, or a new one created.
 */
public class PlaylistListDialog extends BottomSheetDialogFragment {
    /**
     * Shown in the title view each time the view is created.
     */
    private final String songTitle;
    private OnActionListener onActionListener;
    /**
     * Starts empty and is replaced by each non-null list the LiveData emits. Before the first
     * emission the adapter has no rows, so no tap can index into it.
     */
    private List<Playlist> playlists = new ArrayList<>();

    public PlaylistListDialog(String songTitle) {
        this.songTitle = songTitle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_list, container, false);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(songTitle);

        view.findViewById(R.id.btn_create_playlist).setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onCreateNewPlaylist();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.playlist_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        PlaylistAdapter adapter = new PlaylistAdapter(getContext(), R.layout.dialog_playlist_list_item);
        recyclerView.setAdapter(adapter);

        // The adapter gives the position in the list it shows, which is playlists.
        adapter.setListener(position -> {
            if (onActionListener != null) {
                onActionListener.onAddToPlaylist(playlists.get(position));
            }
        });

        // The view model is scoped to this fragment, so it outlives a recreated view. The observer
        // is bound to the view lifecycle, so it stops when the view is destroyed, and the next
        // onCreateView adds a new one.
        PlaylistListDialogViewModel viewModel = new ViewModelProvider(this).get(PlaylistListDialogViewModel.class);
        viewModel.getMyPlaylists().observe(getViewLifecycleOwner(), list -> {
            // A null emission keeps the list already shown.
            if (list == null) {
                return;
            }
            playlists = list;
            adapter.updateData(list);
            adapter.notifyDataSetChanged();
        });

        return view;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onAddToPlaylist(Playlist playlist);

        void onCreateNewPlaylist();
    }
}
