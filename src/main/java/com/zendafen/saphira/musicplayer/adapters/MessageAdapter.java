/*
 * Shows chat messages in a RecyclerView, each as "username: text" with the username coloured from
 * the message's colour string and a 12-hour time. Each message property marks a range of the text
 * that becomes a tappable orange span. A tap converts that property's extra data into a Song
 * through a Gson round trip and hands it to the listener. updateData replaces the list contents
 * but makes no notify call.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Message;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.message.Property;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface Listener {
        void onClickSong(Song song);
    }

    private Context context;
    /**
     * Holds its own entries: updateData clears it and adds the given messages, so later changes to
     * the caller's list do not show here.
     */
    private List<Message> data = new ArrayList<>();
    private int resource;
    private Listener listener;

    private final int VIEW_TYPE_ITEM = 1;

    /**
     * resource is the row layout inflated for every view holder, since there is only one view
     * type.
     */
    public MessageAdapter(int resource, Context context) {
        this.resource = resource;
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void updateData(List<Message> messageList) {
        data.clear();
        data.addAll(messageList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Message item = data.get(position);

            if (viewHolder.createdAt != null) {
                // getCreatedAt is read as epoch milliseconds; the "hh:mm a" pattern gives a
                // 12-hour time such as 09:05 PM.
                Date netDate = new Date(item.getCreatedAt());
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String date = sdf.format(netDate);

                viewHolder.createdAt.setText(date);
            }

            if (viewHolder.message != null) {
                String msg = item.getMsg();
                String content = item.getUsername() + ": " + msg;

                viewHolder.message.setText(content);


                // Property start and end count from the message text, so they are shifted past the
                // username and the ": " separator; e.g. username "ann" gives offset 5, and a
                // property spanning 0 to 4 covers characters 5 to 9 of content.
                int offset = item.getUsername().length() + 2;

                Spannable spannable = new SpannableString(content);
                // Only the username characters are coloured; Color.parseColor throws
                // IllegalArgumentException when the colour string is not in a format it
                // recognises.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(item.getColor())),
                        0,
                        item.getUsername().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (item.getProperties() != null)
                    for (Property property : item.getProperties()) {

                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                if(listener != null){
                                    Gson gson = new Gson();
                                    // Writing extra out as JSON and reading that JSON back as Song
                                    // turns the extra data into a Song, filling whichever Song
                                    // fields the JSON keys match.
                                    Song song = gson.fromJson(gson.toJson(property.getExtra()), Song.class);
                                    listener.onClickSong(song);
                                }

                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.rgb(255, 165, 0));

                            }
                        }, offset + property.getStart(), offset + property.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        viewHolder.message.setText(spannable);

                    }

                viewHolder.message.setText(spannable);
                // LinkMovementMethod routes taps on the text to the ClickableSpan handlers;
                // without it the spans are drawn but never receive clicks.
                viewHolder.message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View container;

        TextView createdAt;
        TextView message;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);

            createdAt = itemView.findViewById(R.id.msg_at);
            message = itemView.findViewById(R.id.message);
        }

    }

}
