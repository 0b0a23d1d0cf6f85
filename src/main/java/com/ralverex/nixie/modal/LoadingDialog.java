/*
 * Wraps a non-cancelable, untitled dialog with a transparent background and one description line,
 * used as a progress indicator while other code works. setDescription returns this so it can be
 * chained straight into show(), and only dismiss() closes it.
 */
package com.ralverex.nixie.modal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.ralverex.nixie.R;

import java.util.Objects;

public class LoadingDialog {
    private Context context;
    private Dialog dialog;
    private TextView descriptionView;

    public LoadingDialog(Context context) {
        this.context = context;

        setupViews();
    }

    private void setupViews() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.modal_loading);
        // With cancelable off, the back key and outside touches do not close it, so the owner must
        // call dismiss() when its work ends.
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        descriptionView = dialog.findViewById(R.id.tv_loading_description);
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public LoadingDialog setDescription(int textRes) {
        if (descriptionView != null)
            descriptionView.setText(textRes);
        return this;
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }
}
