/*
 * Shows a picture alert and, when the "eyes in safety" action for the current mode arrives, swaps
 * the picture to a fixed drawable and sends a shut-down broadcast 1.5 s later. The mode is the
 * test mode when ActivityTestAlert.isRunning is set and the normal mode otherwise. In test mode
 * the fragment schedules its own test action 2.5 s after view creation, so the whole sequence runs
 * by itself. The receiver lives from onCreateView to onDestroyView, and it needs the context
 * stored in onAttach and the image view found in onCreateView.
 */
package com.ralverex.nixie.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralverex.nixie.R;
import com.ralverex.nixie.common.Constants;
import com.ralverex.nixie.gui.activity.ActivityTestAlert;

public class AlertPictureFragment extends Fragment {
    private Context context;
    /**
     * Assigned in onCreateView. The receiver writes to it, so it must exist before any matching
     * broadcast arrives.
     */
    private ImageView pictureView;

    private BroadcastReceiver receiver;

    /**
     * The action is picked when the 2500 ms delay ends. If isRunning changes in between, the other
     * action is sent.
     */
    private static void sendDelayedSelectedBroadcast(final Context context) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if (!ActivityTestAlert.isRunning)
                    intent = new Intent(Constants.EYES_IN_SAFETY_ACTION);
                else
                    intent = new Intent(Constants.EYES_IN_SAFETY_TEST_ACTION);

                context.sendBroadcast(intent);
            }
        }, 2500);
    }

    /**
     * Schedules the shut-down action 1500 ms after the matching broadcast, on the Handler of the
     * thread that calls this method.
     */
    private void sendDelayedBroadcast() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Constants.SHUT_DOWN_ACTION);
                context.sendBroadcast(intent);
            }
        }, 1500);

    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast for the other mode is ignored, and so is one with no action. Only a
                // match swaps the image and schedules the shut-down.
                if (intent.getAction() != null)
                    if ((!ActivityTestAlert.isRunning && intent.getAction().equals(Constants.EYES_IN_SAFETY_ACTION)) ||
                            (ActivityTestAlert.isRunning && intent.getAction().equals(Constants.EYES_IN_SAFETY_TEST_ACTION))) {
                        pictureView.setImageResource(R.drawable.nixie_round);

                        sendDelayedBroadcast();
                    }
            }
        };

        IntentFilter intentFilter = new IntentFilter(Constants.EYES_IN_SAFETY_ACTION);
        intentFilter.addAction(Constants.EYES_IN_SAFETY_TEST_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * A second unregister finds the same receiver object still set, and the failure is only
     * printed.
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps its fields across configuration changes. context and
        // pictureView are replaced on the next attach and view creation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alert_picture, container, false);

        pictureView = rootView.findViewById(R.id.iv_alert_image);

        if (ActivityTestAlert.isRunning)
            sendDelayedSelectedBroadcast(getContext());

        // The receiver is registered after the 2500 ms self-send is scheduled, well before it
        // fires.
        registerReceiver();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterReceiver();

        super.onDestroyView();
    }
}
