/*
 * Lists playlists in a RecyclerView, optionally with a header row first and with native ads mixed
 * into the same list. getItemViewType picks the row kind from the position and the entry's class,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder then fills it: playlist
 * rows get title, thumbnail, song count and click handlers, ad rows are filled by AdHelper, and
 * the header only reports clicks. playlistType is read at bind time, so rows bound before
 * setPlaylistType keep the handlers they already got.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.PlaylistType;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PlaylistListener playlistListener;
    private PlaylistHeaderListener playlistHeaderListener;
    private PlaylistOptionListener playlistOptionListener;
    private PlaylistType playlistType = PlaylistType.SERVER;
    /**
     * Entries are Playlist or UnifiedNativeAd objects; anything that is not a Playlist is treated
     * as an ad and cast to UnifiedNativeAd.
     */
    private List data = new ArrayList<>();
    private int resource;
    private Context context;
    /**
     * Layout id of the header row, or -1 when the adapter was built with the two-argument
     * constructor.
     */
    private int header = -1;

    private final int VIEW_TYPE_ITEM_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_AD = 2;

    public PlaylistAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    public PlaylistAdapter(Context context, int resource, int resourceHeader) {
        this.context = context;
        this.resource = resource;
        this.header = resourceHeader;
    }

    public void setListener(PlaylistListener playlistListener) {
        this.playlistListener = playlistListener;
    }

    public void setHeaderListener(PlaylistHeaderListener playlistHeaderListener) {
        this.playlistHeaderListener = playlistHeaderListener;
    }

    public void setPlaylistOptionListener(PlaylistOptionListener playlistOptionListener) {
        this.playlistOptionListener = playlistOptionListener;
    }

    public void setPlaylistType(PlaylistType playlistType) {
        this.playlistType = playlistType;
    }

    public void updateData(List newData) {
        data.clear();
        data.addAll(newData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than item or ad, in practice only the header type, inflates the
        // header layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist_native, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(header, parent, false);
            return new HeaderViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            Playlist item = (Playlist) data.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // A null name or thumbnail clears what a recycled row showed.
            viewHolder.title.setText(item.getName());

            if (viewHolder.thumbnail != null) {
                Picasso.get().load(item.getThumbnailUrl())
                        .placeholder(R.drawable.placeholder_song)
                        .into(viewHolder.thumbnail);
            }

            if (viewHolder.numberOfSong != null) {
                viewHolder.numberOfSong.setText(Integer.toString(item.getSongsCount()));
            }

            // Each handler captures the position at bind time, and that position is what the
            // listeners receive.
            viewHolder.container.setOnClickListener(v -> {
                if (playlistListener != null) {
                    playlistListener.onClick(position);
                }
            });

            // Option tap and long-press are wired only for LOCAL playlists and only when the row
            // layout has an options view; the long-press returns true so it consumes the gesture.
            if (playlistType == PlaylistType.LOCAL) {
                if (viewHolder.options != null) {
                    viewHolder.options.setOnClickListener(v -> playlistOptionListener.onClick(position));
                    viewHolder.container.setOnLongClickListener(v -> {
                        playlistOptionListener.onClick(position);
                        return true;
                    });
                }
            }


        } else if (holder instanceof AdViewHolder){
            UnifiedNativeAd ad = (UnifiedNativeAd) data.get(position);
            AdHelper.inflateNativeBanner(((AdViewHolder) holder).viewRoot, ad);
        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.container.setOnClickListener(v -> {
                if (playlistHeaderListener != null) {
                    playlistHeaderListener.onClick();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header layout, position 0 always shows the header, so data's entry at index 0 is
        // never bound as a playlist or ad and getItemCount still equals data's size; e.g. with a
        // header and 4 entries, rows 1 to 3 show data[1] to data[3].
        if (position == 0 && header != -1) {
            return VIEW_TYPE_ITEM_HEADER;
        }
        // The entry's class, not its position, separates playlist rows from ad rows.
        if (data.get(position) instanceof Playlist){
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_AD;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Views are looked up by id, so a row layout without thumbnail, options or num leaves those
     * fields null, which onBindViewHolder checks before use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView title;
        ImageView thumbnail;
        ImageView options;
        TextView numberOfSong;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            options = itemView.findViewById(R.id.options);
            numberOfSong = itemView.findViewById(R.id.num);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        View container;

        HeaderViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Keeps the inflated root so binding can pass the whole row to AdHelper.inflateNativeBanner.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;

        public AdViewHolder(View viewRoot) {
            super(viewRoot);
            this.viewRoot = viewRoot;
        }
    }

    public interface PlaylistListener {
        void onClick(int position);
    }

    public interface PlaylistHeaderListener {
        void onClick();
    }

    public interface PlaylistOptionListener {
        void onClick(int position);
    }
}
