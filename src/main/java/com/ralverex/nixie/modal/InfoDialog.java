/*
 * Builds a one-button information dialog with a transparent window background, a header, a message
 * and an OK button. The setters return the same instance so calls can be chained before show().
 * Clicking OK always dismisses the dialog, and then calls the optional DismissListener.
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

public class InfoDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private TextView headerView;
    private TextView messageView;
    private Button okButton;

    private DismissListener listener;

    public InfoDialog(Context context) {
        this.context = context;

        setupViews();
    }

    /**
     * The header, message and button views are looked up once here. This is why the setters can be
     * called before show().
     */
    private void setupViews() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.modal_info);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        headerView = dialog.findViewById(R.id.tv_modal_header);
        messageView = dialog.findViewById(R.id.tv_modal_message);
        okButton = dialog.findViewById(R.id.btn_ok);

        okButton.setOnClickListener(this);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public InfoDialog setHeader(int textRes) {
        headerView.setText(textRes);
        return this;
    }

    public InfoDialog setMessage(int textRes) {
        messageView.setText(textRes);
        return this;
    }

    /**
     * Takes a plain string, for text that is not a resource.
     */
    public InfoDialog setMessageText(String text) {
        messageView.setText(text);
        return this;
    }

    /**
     * Set dismiss listener.
     * NOTE: listener will always be called when a BUTTON CLICKED
     */
    public InfoDialog setListener(DismissListener listener) {
        // A null argument is ignored, so a listener once set cannot be cleared through this
        // method.
        if (listener != null) {
            this.listener = listener;
        }
        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener may open another
        // dialog without the two overlapping.
        dismiss();

        if (listener != null) {
            listener.onOkClicked();
        }
    }

    public interface DismissListener {
        void onOkClicked();
    }
}
