/*
 * Plays alert video in a VideoView, with AlertMediaController supplying the URIs and calling back
 * through MediaListener. onResume picks the default video when AlertController.alertState is 0 and
 * the selected video otherwise. The controller's callbacks then either replay or switch clips, or
 * send broadcasts: onVideoReady may send the "eyes in safety" action and play the selected clip,
 * while onPhotoReady sends the shut-down action. Every Runnable field here is invoked directly
 * with run(), so each broadcast and playback start happens on the calling thread, with no delay.
 */
package com.ralverex.nixie.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.ralverex.nixie.R;
import com.ralverex.nixie.common.Constants;
import com.ralverex.nixie.facetracking.AlertController;
import com.ralverex.nixie.gui.activity.ActivityTestAlert;
import com.ralverex.nixie.controller.AlertMediaController;

public class AlertVideoFragment extends Fragment implements AlertMediaController.MediaListener {
    private Context context;

    private VideoView videoView;

    private AlertMediaController playbackController;

    /**
     * Called directly and never posted, so playback starts at once on the current thread.
     */
    private Runnable startVideoRunnable = new Runnable() {
        @Override
        public void run() {
            videoView.start();
        }
    };

    /**
     * Like the delayed senders in the other alert fragments, this picks the test or normal action
     * from isRunning at call time, but it sends immediately.
     */
    private Runnable selectedBroadcastRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            if (!ActivityTestAlert.isRunning)
                intent = new Intent(Constants.EYES_IN_SAFETY_ACTION);
            else
                intent = new Intent(Constants.EYES_IN_SAFETY_TEST_ACTION);

            context.sendBroadcast(intent);
        }
    };

    private Runnable sendBroadcastRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Constants.SHUT_DOWN_ACTION);

            context.sendBroadcast(intent);
        }
    };

    private void runSelectedBroadcast() {
        selectedBroadcastRunnable.run();
    }

    private void runSendBroadcast() {
        sendBroadcastRunnable.run();
    }

    /**
     * The toast is moved to the UI thread, so this can be called from controller callbacks on
     * other threads. It does nothing once the fragment is detached.
     */
    private void showPlaybackError() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.video_playback_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing when there is no selected URI or AlertController.alertVisible is false. Only
     * exceptions during setup or start produce the error toast.
     */
    private void playSelectedVideo() {
        Uri uri = AlertMediaController.getPhotoUri();

        if (uri != null && AlertController.alertVisible) {
            try {
                videoView.setVideoURI(uri);
                startVideoRunnable.run();
                playbackController.playPhoto();
            } catch (Exception e) {
                e.printStackTrace();
                showPlaybackError();
            }
        }
    }

    /**
     * Unlike playSelectedVideo, a null URI shows the error toast here, while an exception during
     * playback is only printed.
     */
    private void playDefaultVideo() {
        Uri videoUri = AlertMediaController.getVideoUri();

        if (videoUri != null) {
            try {
                videoView.setVideoURI(videoUri);
                startVideoRunnable.run();
                playbackController.playVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showPlaybackError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AlertController.alertState == 0)
            playDefaultVideo();
        else
            playSelectedVideo();
    }

    @Override
    public void onPhotoReady() {
        videoView = null;
        runSendBroadcast();
    }

    /**
     * Example: alertState 2 outside a test plays the default clip again. alertState 1, or any
     * state during a test, broadcasts the selected action first and then plays the selected clip.
     */
    @Override
    public void onVideoReady() {
        if (AlertController.alertState != 1 && !ActivityTestAlert.isRunning) {
            playDefaultVideo();
        } else {
            runSelectedBroadcast();
            playSelectedVideo();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The controller is created and the listener set before super.onAttach. A new controller
        // is built on each attach.
        this.context = context;

        playbackController = new AlertMediaController(context);
        playbackController.setListener(this);

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alert_video, container, false);

        videoView = rootView.findViewById(R.id.video_alert);
        // Draws the video surface above the window so it is not hidden behind other views.
        videoView.setZOrderOnTop(true);

        return rootView;
    }
}
