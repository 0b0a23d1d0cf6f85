package com.ralverex.nixie.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Tells when a clip started with start() has played through: onReady comes on the main thread
 * once the clip's duration has passed.
 */
public class DelayedMediaAction {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DelayedMediaCallback callback;
    /**
     * The clip's length in ms; -1 until prepare has read it, and start does nothing then.
     */
    private long duration = -1;

    private final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onReady();
        }
    };

    public DelayedMediaAction(Context context) {
        this.context = context;
    }

    /**
     * Reads the clip's duration at once; onError comes when it can't be read.
     */
    public void prepare(Uri uri, DelayedMediaCallback callback) {
        this.callback = callback;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            duration = Long.parseLong(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            callback.onError();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        if (duration >= 0) {
            handler.postDelayed(readyRunnable, duration);
        }
    }

    public void cancel() {
        handler.removeCallbacks(readyRunnable);
    }

    public interface DelayedMediaCallback {
        void onReady();

        void onError();
    }
}
