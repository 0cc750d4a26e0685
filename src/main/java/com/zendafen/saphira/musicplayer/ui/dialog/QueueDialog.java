/*
 * Shows the media session's queue in a bottom sheet and skips playback to a tapped item. The
 * adapter is created with the fragment, so setMediaController can fill it before or after
 * onCreateView attaches it to the RecyclerView. A tap calls skipToQueueItem with the item's queue
 * id on the stored controller, then dismisses the sheet.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zendafen.saphira.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the queue of the player's media session; tapping a song plays it.
 */
public class QueueDialog extends BottomSheetDialogFragment {
    /**
     * Null until setMediaController runs, or after it is passed null. A tap then only closes the
     * sheet.
     */
    private MediaControllerCompat mediaController;
    private final QueueAdapter adapter = new QueueAdapter();

    /**
     * May come before or after the view exists.
     */
    public void setMediaController(MediaControllerCompat mediaController) {
        this.mediaController = mediaController;
        // Takes the controller's queue as it is at this moment. Later changes to the session queue
        // are not shown unless this is called again, and null clears the list.
        adapter.setQueue(mediaController == null ? null : mediaController.getQueue());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_queue, container, false);
        RecyclerView queueList = view.findViewById(R.id.queue_list);
        queueList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        queueList.setAdapter(adapter);
        return view;
    }

    /**
     * Uses the item's queue id, not the row position, so the session finds the item by its own id.
     */
    private void onItemClick(MediaSessionCompat.QueueItem item) {
        if (mediaController != null) {
            mediaController.getTransportControls().skipToQueueItem(item.getQueueId());
        }
        dismiss();
    }

    private class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> {
        /**
         * Owned by the adapter; setQueue copies the items into it rather than keeping the caller's
         * list.
         */
        private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

        void setQueue(List<MediaSessionCompat.QueueItem> items) {
            queue.clear();
            if (items != null) {
                queue.addAll(items);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_queue_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            MediaSessionCompat.QueueItem item = queue.get(position);
            holder.title.setText(item.getDescription().getTitle());
            holder.description.setText(item.getDescription().getDescription());
            // Set on every bind because a recycled holder would otherwise still point at its
            // previous row's item.
            holder.itemView.setOnClickListener(v -> onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return queue.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView description;

            ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.queue_title);
                description = itemView.findViewById(R.id.queue_description);
            }
        }
    }
}
