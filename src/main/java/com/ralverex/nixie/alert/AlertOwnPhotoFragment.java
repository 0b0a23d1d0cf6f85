/*
 * Shows a cropped image file from the app's private files directory as an alert screen, then
 * answers an "eyes in safety" broadcast by sending a shut-down broadcast 1.5 s later. The receiver
 * accepts only the action that matches the current mode: the test action while
 * ActivityTestAlert.isRunning is set, and the normal action otherwise. In test mode the fragment
 * also schedules that test action itself 2.5 s after the view is created, so the chain completes
 * with no outside sender. onAttach must store the context before onCreateView runs, because
 * registration and both delayed sends use it.
 */
package com.ralverex.nixie.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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

import java.io.File;

public class AlertOwnPhotoFragment extends Fragment {
    private Context context;

    private BroadcastReceiver receiver;

    /**
     * Posts to a Handler on the calling thread's Looper. The action is chosen when the runnable
     * fires, not when it is posted, so a change to isRunning during the 2500 ms delay changes
     * which action is sent.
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
     * Uses the context field stored in onAttach. The shut-down action goes out 1500 ms after a
     * matching broadcast arrives.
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

    /**
     * Both actions are in the filter, so a mode switch needs no re-registration. The mode check in
     * onReceive decides which one counts: for example, a normal-mode action that arrives while a
     * test is running is ignored.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null)
                    if ((!ActivityTestAlert.isRunning && intent.getAction().equals(Constants.EYES_IN_SAFETY_ACTION)) ||
                            (ActivityTestAlert.isRunning && intent.getAction().equals(Constants.EYES_IN_SAFETY_TEST_ACTION)))
                        sendDelayedBroadcast();
            }
        };

        IntentFilter intentFilter = new IntentFilter(Constants.EYES_IN_SAFETY_ACTION);
        intentFilter.addAction(Constants.EYES_IN_SAFETY_TEST_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * The receiver field is never cleared, so a repeated call reaches unregisterReceiver again;
     * the exception it then throws is only printed.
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

        // The retained instance survives configuration changes, and each new onAttach replaces the
        // stored context.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alert_own_photo, container, false);

        ImageView imageView = rootView.findViewById(R.id.iv_alert_own_photo);

        File file = new File(context.getFilesDir(), "parent_selfie_crop.png");

        // If the file is missing or unreadable, the image view keeps whatever its layout defines.
        if (file.canRead()) {
            try {
                imageView.setImageURI(Uri.fromFile(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ActivityTestAlert.isRunning)
            sendDelayedSelectedBroadcast(getContext());

        // The receiver is registered right after the self-send is scheduled. The 2500 ms delay
        // means it is in place before that broadcast arrives.
        registerReceiver();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // The receiver is unregistered together with the view it belongs to. Otherwise a later
        // broadcast would still schedule a shut-down.
        unregisterReceiver();

        super.onDestroyView();
    }
}
