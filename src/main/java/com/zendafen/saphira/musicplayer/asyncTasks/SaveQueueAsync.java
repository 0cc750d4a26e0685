/*
 * Persists a play queue and its current index through SharedPrefHelper on a background thread,
 * then rebuilds MusicLibrary's in-memory queue from the same songs. The context is held weakly.
 * The preference writes happen before the weak reference is checked, while the metadata rebuild
 * runs only if the context is still alive. An optional listener is notified on the UI thread once
 * all of this is done.
 */
package com.zendafen.saphira.musicplayer.asyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SaveQueueAsync extends AsyncTask<Void, Void, Void> {
    private List<Song> songs;
    /**
     * Index of the current item within songs, stored alongside the queue.
     */
    private int position;
    private Listener listener;
    private final WeakReference<Context> weakActivity;

    public interface Listener{
        void onPostExecute();
    }

    public SaveQueueAsync(Context context, List<Song> songs, int position) {
        this.songs = songs;
        this.position = position;
        this.weakActivity = new WeakReference<>(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = weakActivity.get();
        SharedPrefHelper.getInstance(context).saveQueue(songs);
        SharedPrefHelper.getInstance(context).saveQueueIndex(position);
        // Clearing the queue first means the loop below builds it from scratch instead of
        // appending to an older queue.
        MusicLibrary.setQueueItems(new ArrayList<>());
        if (context != null) {
            for (Song song : songs) {
                // Each song is turned into media metadata in queue order, so a saved index of 2
                // points at the third song here as well.
                MusicLibrary.createAndPutMediaMetadata(song);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener is optional and is called only after both the saving and the rebuild have
        // finished.
        if(listener != null) listener.onPostExecute();
    }
}
