/*
 * Looks up the stored playlist-song link that matches a given song id and playlist id, using the
 * app's Room database off the main thread. The result is handed to the listener in onPostExecute,
 * which AsyncTask runs on the UI thread. The activity is held weakly only to obtain the database
 * instance.
 */
package com.zendafen.saphira.musicplayer.asyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.room.AppDatabase;

import java.lang.ref.WeakReference;

public class GetPlaylistSong extends AsyncTask<Void, Void, PlaylistSong> {
    private PlaylistSong playlistSong;
    private GetPlaylistSongListener listener;
    private final WeakReference<Activity> weakActivity;

    public GetPlaylistSong(Activity activity, PlaylistSong playlistSong, GetPlaylistSongListener listener) {
        this.playlistSong = playlistSong;
        this.listener = listener;
        this.weakActivity = new WeakReference<>(activity);
    }

    public interface GetPlaylistSongListener {
        void onComplete(PlaylistSong playlistSong);
    }

    @Override
    protected PlaylistSong doInBackground(Void... voids) {
        // Only the song id and playlist id of the passed object are used as the lookup key; the
        // object itself is not modified.
        return AppDatabase.getAppDatabase(weakActivity.get()).playlistSongDao()
                .get(playlistSong.getSongId(), playlistSong.getPlaylistId());
    }

    @Override
    protected void onPostExecute(PlaylistSong _playlistSong) {
        super.onPostExecute(_playlistSong);
        // The listener receives the freshly loaded row, not the PlaylistSong passed to the
        // constructor.
        if (listener != null) listener.onComplete(_playlistSong);
    }
}
