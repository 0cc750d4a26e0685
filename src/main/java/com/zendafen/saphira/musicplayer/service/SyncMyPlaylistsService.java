package com.zendafen.saphira.musicplayer.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.room.AppDatabase;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the local playlists and the playlist songs not yet synced to the server for the signed-in
 * user, and marks those songs synced once the server has taken them. Without a signed-in user
 * (a session user with an API token) it does nothing.
 */
public class SyncMyPlaylistsService extends JobIntentService {
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SyncMyPlaylistsService.class, JOB_ID, work);
    }

    /**
     * Runs on a background thread; the server's answer arrives later on the main thread.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        User user = SharedPrefHelper.getInstance(this).getSessionUser();
        AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();
        if (user == null || user.getApiToken() == null || appStats == null) {
            return;
        }

        AppDatabase database = AppDatabase.getAppDatabase(this);
        List<PlaylistSong> playlistSongs = database.playlistSongDao().getNotSynced();
        List<String> songIds = new ArrayList<>();
        for (PlaylistSong playlistSong : playlistSongs) {
            songIds.add(playlistSong.getSongId());
        }

        RequestService.getInstance(null).syncMyPlaylists(user.getApiToken(), appStats.getInstallTime(),
                database.playlistDao().getAll(), playlistSongs, database.songDao().getByIds(songIds),
                new APICallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        // Only the links sent are marked; links added meanwhile wait for the next sync.
                        AsyncTask.execute(() -> {
                            for (PlaylistSong playlistSong : playlistSongs) {
                                database.playlistSongDao().setSynced(playlistSong.getSongId(), playlistSong.getPlaylistId());
                            }
                        });
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // Nothing is marked, so the same songs are sent on the next sync.
                    }
                });
    }
}
