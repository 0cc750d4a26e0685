/*
 * Wraps a Runnable in an AsyncTask; run starts it at once, and nothing reports to the caller when
 * or whether the write finished.
 */
package com.zendafen.saphira.musicplayer.repositories;

import android.os.AsyncTask;

/**
 * Runs one database write off the main thread.
 */
class WriteAsync extends AsyncTask<Void, Void, Void> {
    private final Runnable write;

    WriteAsync(Runnable write) {
        this.write = write;
    }

    static void run(Runnable write) {
        new WriteAsync(write).execute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        write.run();
        return null;
    }
}
