/*
 * Shared base for fragments that start playback from a song list. It applies the saved shuffle
 * setting, hands the queue and starting index to QueueManager, and then reports the play through
 * RequestService.
 */
package com.zendafen.saphira.musicplayer.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

public abstract class BasePlayFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when the fragment is detached. An empty list shows an error toast instead of
     * playing.
     */
    public void handleSaveQueueAndPlaySong(List<Song> songs, int position) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (songs.size() == 0) {
            Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
            return;
        }

        QueueManager manager = QueueManager.getInstance();
        int shuffleMode = SharedPrefHelper.getInstance(getActivity()).getShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);

        // In shuffle-all mode, QueueManager returns a shuffled list and index that replace the
        // originals. The bounds check and the counted song then use the shuffled position.
        if (shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL) {
            QueueManager.ShufflePlaylist shufflePlaylist = manager.shuffle(songs, position);
            songs = shufflePlaylist.songs;
            position = shufflePlaylist.position;
        }

        // An out-of-range position stops here, before the queue is saved or any play is counted.
        if (position < 0 || position >= songs.size()) {
            return;
        }

        manager.handleSaveQueueAndPlaySong(getActivity(), songs, position);
        Song song = songs.get(position);
        RequestService requestService = RequestService.getInstance(null);
        requestService.increasePlay(song.getId());
    }
}
