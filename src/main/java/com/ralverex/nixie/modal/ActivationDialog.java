/*
 * Shows a dialog that takes a 9-character activation code and, for any code other than the one
 * handled specially, activates the app against a server. A valid-length code first needs an active
 * network; the code then shows a loading dialog and sends the device-info map plus the entered key
 * through RequestSender.activate. On success the response string becomes an ActivationRecord, and
 * if it is not expired the code stores the string in AppPreferences, closes this dialog and shows
 * a completion InfoDialog. Expired records and HTTP errors leave the dialog open and show a toast,
 * so the user can try again.
 */
package com.ralverex.nixie.modal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralverex.nixie.R;
import com.ralverex.nixie.analytics.RequestSender;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.ErrorMessages;
import com.ralverex.nixie.gui.activity.ActivityLog;
import com.ralverex.nixie.license.activation.ActivationRecord;
import com.ralverex.nixie.util.DeviceInfo;

import java.util.HashMap;
import java.util.Objects;

public class ActivationDialog {
    private final Context context;
    private Dialog dialog;
    private LoadingDialog loadingDialog;
    private EditText codeInput;

    /**
     * The loading dialog is built before the views, so it already exists when the first activation
     * starts.
     */
    public ActivationDialog(final Context context) {
        this.context = context;
        this.loadingDialog = new LoadingDialog(context);
        setupDialog(context);
    }

    private void setupDialog(final Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.modal_activation);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        codeInput = dialog.findViewById(R.id.et_activation_code);

        Button activateButton = dialog.findViewById(R.id.btn_activate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length counts every character, spaces included. Any other length gives the
                // invalid-code toast and sends no request.
                if (codeInput.getText().toString().length() == 9){
                    // This fixed code opens the log screen instead of activating
                    if (codeInput.getText().toString().equals("123456789")){
                        context.startActivity(new Intent(context, ActivityLog.class));
                        dialog.dismiss();
                    }else {
                        startActivation();
                    }
                } else
                    showToast(R.string.modalActivationInvalid);
            }
        });
    }

    /**
     * Only checks that some active network exists. It does not test whether that network can reach
     * the server.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection ConstantConditions
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null;
    }

    private void requestActivation() {
        // The returned device-info map is extended with the key as it reads in the input at send
        // time.
        HashMap<String, String> params = DeviceInfo.getDeviceInfo(context);
        params.put("activation_key", codeInput.getText().toString());
        RequestSender.activate(params, new RequestSender.RequestCallback() {
            @Override
            public void onSuccess(String message) {
                // Both callbacks close the loading dialog first, so it never stays up after a
                // response.
                loadingDialog.dismiss();
                ActivationRecord activationRecord = new ActivationRecord(message);

                if (!activationRecord.isExpired()) {
                    new AppPreferences(context).setActivationString(message);
                    dialog.dismiss();
                    showSubscriptionComplete();
                } else {
                    Log.e("ActivationDialogTag", "Error: " + context.getString(R.string.modalSubscriptionExpired));
                    showToast(R.string.modalSubscriptionExpired);
                }
            }

            @Override
            public void onError(int code) {
                loadingDialog.dismiss();
                // The same resource id from getHttpErrorRes is used for both the log line and the
                // toast.
                Log.e("ActivationDialogTag", "Error: " + context.getString(ErrorMessages.getHttpErrorRes(code)));
                showToast(ErrorMessages.getHttpErrorRes(code));
            }
        });
    }

    private void startActivation() {
        if (isNetworkAvailable()) {
            // setDescription returns the loading dialog itself, so the text is set before show()
            // runs.
            loadingDialog.setDescription(R.string.splashTextServerConnect).show();

            requestActivation();
        } else {
            showToast(R.string.splashTextNoInternet);
        }
    }

    private void showSubscriptionComplete() {
        new InfoDialog(context)
                .setHeader(R.string.modalSubscriptionCompleteHeader)
                .setMessage(R.string.modalSubscriptionCompleteDescription)
                .show();
    }

    private void showToast(int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public void show() {
        dialog.show();
        // Focus is requested after show, once the dialog's window is displayed.
        codeInput.requestFocus();
    }
}
