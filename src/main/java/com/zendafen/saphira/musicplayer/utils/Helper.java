package com.zendafen.saphira.musicplayer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;

import java.lang.ref.WeakReference;

/**
 * Actions that leave the app: sharing a song and opening the app's store page.
 */
public class Helper {

    private static final String MARKET_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the share chooser with the song's title and link. Nothing happens once the context
     * is gone.
     */
    public static void shareSong(Song song, WeakReference<? extends Context> weakContext) {
        Context context = weakContext.get();
        if (context == null) {
            return;
        }

        String text = song.getTitle();
        if (song.getStreamUrl() != null) {
            text = text + "\n" + song.getStreamUrl();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, song.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_song_via)));
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app is
     * installed. newTask starts the page in its own task.
     */
    public static void goToMyApp(Context context, boolean newTask) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + packageName));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName));
            if (newTask) {
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(webIntent);
        }
    }
}
