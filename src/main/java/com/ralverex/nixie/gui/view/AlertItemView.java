/*
 * A selectable list item that shows a name under a CircleSelfieView. Selection swaps the row
 * background, and enabling swaps the text colour and the image alpha. The setters return this, so
 * AlertChoiceView can chain them.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverex.nixie.R;

import java.io.File;

public class AlertItemView extends LinearLayout {
    private TextView nameText;
    private CircleSelfieView selfieImage;
    private LinearLayout itemLayout;

    public AlertItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void applyDisabledStyle() {
        nameText.setTextColor(getContext().getResources().getColor(R.color.colorMuted));
        // The disabled style mutes the name colour and dims the image to 70% opacity; the enabled
        // style restores full opacity.
        selfieImage.setAlpha(0.7f);
    }

    private void applyEnabledStyle() {
        nameText.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        selfieImage.setAlpha(1);
    }

    private void init(Context context) {
        inflate(context, R.layout.alert_item_view, this);
        itemLayout = findViewById(R.id.item_layout);
        nameText = findViewById(R.id.tv_alert_name);
        selfieImage = findViewById(R.id.cs_alert_image);
        // The foreground overlay starts hidden, and the selection logic shows it only for a
        // selected item with a selfie.
        selfieImage.setForegroundVisible(false);
    }

    private void showSelectedBackground() {
        itemLayout.setBackgroundResource(R.drawable.ripple_ghost);
    }

    private void clearBackground() {
        // Resource id 0 removes the background.
        itemLayout.setBackgroundResource(0);
    }

    public boolean hasSelfie() {
        return selfieImage.hasImage();
    }

    /**
     * Clears the image resource first, then loads parent_selfie_crop.png from the app's files
     * directory. If that file cannot be read, the image stays cleared and hasSelfie keeps its
     * previous value.
     */
    public void loadSelfie() {
        File selfieFile = new File(getContext().getFilesDir(), "parent_selfie_crop.png");
        setImageRes(0);
        selfieImage.setImageFile(selfieFile);
    }

    public AlertItemView setImageRes(int imageRes) {
        selfieImage.setImageRes(imageRes);
        return this;
    }

    public AlertItemView setNameRes(int nameRes) {
        nameText.setText(nameRes);
        return this;
    }

    public AlertItemView setBackVisible(boolean backVisible) {
        selfieImage.setBackVisible(backVisible);
        return this;
    }

    public AlertItemView setForegroundVisible(boolean fgVisible) {
        selfieImage.setForegroundVisible(fgVisible);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The style is applied before the base setEnabled call, in both branches.
        if (enabled) {
            applyEnabledStyle();
        } else {
            applyDisabledStyle();
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection only switches the background of the inner item layout between the ripple
        // drawable and none.
        if (selected) {
            showSelectedBackground();
        } else {
            clearBackground();
        }
        super.setSelected(selected);
    }
}
