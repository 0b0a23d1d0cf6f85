/*
 * Prepares the built-in alert photo and video as two delayed media actions and reports when they
 * are ready through a MediaListener. Construction starts preparing both at once from app resource
 * URIs. When the photo is ready it is reported and both actions are cancelled; when the video is
 * ready it is only reported; an error from either cancels both. The listener is set after
 * construction, so a ready event that comes before setListener is not delivered.
 */
package com.ralverex.nixie.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.R;
import com.ralverex.nixie.util.DelayedMediaAction;

public class AlertMediaController {

    private MediaListener listener;

    private DelayedMediaAction photoPlayer;

    private DelayedMediaAction videoPlayer;

    public AlertMediaController(Context context) {
        setup(context);
    }

    /**
     * Builds a resource URI for the built-in alert photo.
     */
    public static Uri getPhotoUri() {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                MyApplication.getAppPackageName() + "/" + R.raw.nixie_image);
    }

    /**
     * Builds a resource URI for the built-in alert video.
     */
    public static Uri getVideoUri() {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                MyApplication.getAppPackageName() + "/" + R.raw.nixie_video);
    }

    /**
     * Creates the photo and video media actions.
     */
    private void setup(Context context) {
        photoPlayer = new DelayedMediaAction(context);
        videoPlayer = new DelayedMediaAction(context);

        // The callbacks are field initializers, which run before the constructor body, so they
        // already exist when prepare receives them.
        photoPlayer.prepare(getPhotoUri(), photoCallback);
        videoPlayer.prepare(getVideoUri(), videoCallback);
    }

    private DelayedMediaAction.DelayedMediaCallback photoCallback = new DelayedMediaAction.DelayedMediaCallback() {
        @Override
        public void onError() {
            stopPlayers();
        }

        @Override
        public void onReady() {
            if (listener != null) listener.onPhotoReady();
            // Cancelling both here means a photo-ready event also stops the video action.
            stopPlayers();
        }
    };

    private DelayedMediaAction.DelayedMediaCallback videoCallback = new DelayedMediaAction.DelayedMediaCallback() {
        @Override
        public void onError() {
            stopPlayers();
        }

        @Override
        public void onReady() {
            if (listener != null) listener.onVideoReady();
        }
    };

    /**
     * Cancels both media actions.
     */
    private void stopPlayers() {
        // Both actions are created in setup, so after construction both are cancelled together.
        if (photoPlayer != null && videoPlayer != null) {
            photoPlayer.cancel();
            videoPlayer.cancel();
        }
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the photo action that setup prepared; playVideo does the same for the video.
     */
    public void playPhoto() {
        photoPlayer.start();
    }

    public void playVideo() {
        videoPlayer.start();
    }

    /**
     * Receives photo and video media events.
     */
    public interface MediaListener {
        void onPhotoReady();

        void onVideoReady();
    }
}
