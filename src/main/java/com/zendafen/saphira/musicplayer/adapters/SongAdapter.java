/*
 * Binds a mixed list of songs and native ads, with an optional header row first, to a
 * RecyclerView. getItemViewType picks one of three view types from the row position and the class
 * of the stored object, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the same list entry back to fill it. The song layout is chosen by the caller, so some of
 * its child views are optional. Clicks are passed to two listeners set from outside: one for song
 * rows and one for the header.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.FormatNumber;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Song objects and UnifiedNativeAd objects side by side, plus a null placeholder at
     * index 0 when addHeader has been called; positions in this list are the adapter positions.
     */
    private List<Object> data = new ArrayList<>();
    private Context context;
    private int resource;
    /**
     * Layout id for the header row; -1, kept by the two-argument constructor, means no header view
     * type is ever produced.
     */
    private int header = -1;
    private SongHeaderListener songHeaderListener;

    public interface SongHeaderListener {
        void onClick();
    }

    public void setSongHeaderListener(SongHeaderListener songHeaderListener) {
        this.songHeaderListener = songHeaderListener;
    }

    public interface SongAdapterListener {
        void onClick(int position);

        void onClickMore(int position);
    }

    private SongAdapterListener mListener;

    public void setListener(SongAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Empties and refills the same list instance rather than replacing it. This also drops any
     * header placeholder, so addHeader has to run again afterwards if a header layout is in use.
     */
    public void updateData(List data) {
        this.data.clear();
        this.data.addAll(data);
    }

    public SongAdapter(Context context, int resource, int header) {
        this.context = context;
        this.resource = resource;
        this.header = header;
    }

    public SongAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    private final int VIEW_TYPE_ITEM_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;
        ImageView options;
        TextView title;
        TextView description;
        TextView favoritesCount;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            options = itemView.findViewById(R.id.options);
            favoritesCount = itemView.findViewById(R.id.favorites_count);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View container;

        HeaderViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(resource, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            // Any view type other than song or header gets the native ad row layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_song, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by the holder's class, which comes from getItemViewType, so the
        // cast of the list entry below matches what that method saw at this position.
        if (holder instanceof ViewHolder) {
            Song song = (Song) data.get(position);
            ViewHolder songHolder = (ViewHolder) holder;

            // The song layout is passed in by the caller, so title, description, options and
            // favorites count may be absent and are checked. The thumbnail and container are used
            // without a check, so every song layout needs them.
            if (songHolder.title != null) {
                songHolder.title.setText(song.getTitle());
            }
            if (songHolder.description != null) {
                songHolder.description.setText(song.getDescription());
            }
            Picasso.get()
                    .load(song.getArtworkUrl())
                    .placeholder(R.drawable.placeholder_song)
                    .into(songHolder.thumbnail);

            // The position captured here is the one at bind time. It counts the header placeholder
            // and ad rows too, so listeners get an index into the full data list, not into the
            // songs alone.
            songHolder.container.setOnClickListener(v -> {
                if (mListener != null) mListener.onClick(position);
            });

            // Returning true consumes the long press, so it does not also trigger the normal click
            // on the same container.
            songHolder.container.setOnLongClickListener((v) -> {
                if (mListener != null) mListener.onClickMore(position);
                return true;
            });

            if (songHolder.options != null) {
                songHolder.options.setOnClickListener(v -> {
                    if (mListener != null) mListener.onClickMore(position);
                });
            }

            if (songHolder.favoritesCount != null) {
                songHolder.favoritesCount.setText(FormatNumber.format(song.getFavoriteCount()));
            }
        } else if (holder instanceof SongAdapter.HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.container.setOnClickListener(v -> {
                if (songHeaderListener != null) songHeaderListener.onClick();
            });
        } else {
            // Any row that is neither a song nor a header is treated as an ad, and its list entry
            // must be a UnifiedNativeAd for this cast to succeed.
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            UnifiedNativeAd ad = (UnifiedNativeAd) data.get(position);
            AdHelper.inflateNativeSong(adViewHolder.viewRoot, ad);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header layout set, position 0 is the header whatever object sits there. The null
        // added by addHeader fills that slot so the first real song is not hidden behind it.
        if (header != -1 && position == 0) {
            return VIEW_TYPE_ITEM_HEADER;
        }
        if (data.get(position) instanceof Song) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_ADS;
    }

    @Override
    public int getItemCount() {
        // The count includes the header placeholder and ads, because all of them live in the same
        // list.
        return data.size();
    }

    public void addHeader() {
        // Inserting at index 0 shifts every song and ad down by one.
        data.add(0, null);
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole inflated row is kept as the root that AdHelper fills with the ad's content.
         */
        public View viewRoot;

        public AdViewHolder(View v) {
            super(v);
            viewRoot = v;
        }
    }
}
