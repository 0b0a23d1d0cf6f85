/*
 * Builds a two-button confirmation dialog with a header and message set from string resources. The
 * setters return this for chaining before show(). Either button closes the dialog first and then
 * reports the choice through the optional ButtonListener, with onOkClicked for OK and
 * onCancelClicked for cancel.
 */
package com.ralverex.nixie.modal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralverex.nixie.R;

import java.util.Objects;

public class ModalDialog {
    private Context context;
    private Dialog dialog;
    private TextView headerView;
    private TextView messageView;
    private Button cancelButton;
    private Button okButton;

    private ButtonListener listener;

    public ModalDialog(Context context) {
        this.context = context;

        setupViews();
    }

    private void setupViews() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.modal_dialog);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        headerView = dialog.findViewById(R.id.tv_modal_header);
        messageView = dialog.findViewById(R.id.tv_modal_message);
        cancelButton = dialog.findViewById(R.id.btn_cancel);
        okButton = dialog.findViewById(R.id.btn_ok);

        // The listener field is read at click time, so a listener set after setup, or even after
        // show, still receives the click.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback, so the listener sees it already gone.
                dialog.dismiss();

                if (listener != null)
                    listener.onOkClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (listener != null)
                    listener.onCancelClicked();
            }
        });
    }

    /**
     * Unlike InfoDialog, null is accepted here and removes a listener set earlier; clicks then
     * only close the dialog.
     */
    public ModalDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public ModalDialog setHeader(int textRes) {
        headerView.setText(textRes);
        return this;
    }

    public ModalDialog setMessage(int textRes) {
        messageView.setText(textRes);
        return this;
    }

    public void show() {
        // show() is safe to call even when setupViews did not create a dialog.
        if (dialog != null) {
            dialog.show();
        }
    }

    public interface ButtonListener {
        void onOkClicked();

        void onCancelClicked();
    }
}
