/*
 * Shows recent search keywords, where each row reports taps on itself and on its remove icon to
 * one listener by position. updateData copies the given searches into the adapter's own list and
 * makes no notify call. Every row uses the single layout passed in as resource.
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
import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface RecentSearchAdapterListener{
        void onClick(int position);
        void onRemove(int position);
    }

    private RecentSearchAdapterListener mListener;
    private List<RecentSearch> recentSearches = new ArrayList<>();
    private int resource;
    private Context context;

    private final int VIEW_TYPE_ITEM = 1;

    public RecentSearchAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    public void setListener(RecentSearchAdapterListener mListener) {
        this.mListener = mListener;
    }

    public void updateData(List<RecentSearch> newData){
        recentSearches.clear();
        recentSearches.addAll(newData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            RecentSearch item = recentSearches.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // keyword is optional in the row layout, but container and remove are used directly,
            // so the layout given as resource needs both ids.
            if (viewHolder.keyword != null) {
                viewHolder.keyword.setText(item.getKeyword());
            }

            // Both handlers report the position captured when the row was bound, and do nothing
            // while no listener is set.
            viewHolder.container.setOnClickListener(v -> {
                if(mListener != null) {
                    mListener.onClick(position);
                }
            });

            viewHolder.remove.setOnClickListener(v -> {
                if(mListener != null) {
                    mListener.onRemove(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return recentSearches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row kind exists, so every row is a ViewHolder built from resource.
        return VIEW_TYPE_ITEM;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View container;

        TextView keyword;
        ImageView remove;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);

            keyword = itemView.findViewById(R.id.keyword);
            remove = itemView.findViewById(R.id.remove);
        }
    }
}
