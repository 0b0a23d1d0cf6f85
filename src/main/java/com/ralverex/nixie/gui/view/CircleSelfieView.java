/*
 * Stacks three ImageViews from the circle_selfie_view layout: a back image, the selfie and a
 * foreground overlay. The selfie comes either from a drawable resource or from a readable file.
 * hasImage becomes true once a file loads and is never reset here, so setImageRes does not change
 * it.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralverex.nixie.R;

import java.io.File;

public class CircleSelfieView extends ConstraintLayout {
    private ImageView backImage, foregroundImage, selfieImage;
    private boolean hasImage = false;

    public CircleSelfieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void setImageURI(Uri imageUri) {
        if (imageUri != null) {
            selfieImage.setImageURI(imageUri);
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.circle_selfie_view, this);
        backImage = findViewById(R.id.iv_back);
        foregroundImage = findViewById(R.id.iv_foreground);
        selfieImage = findViewById(R.id.iv_selfie);
    }

    /**
     * An unreadable file changes nothing, and hasImage is set only if setting the URI does not
     * throw.
     */
    public void setImageFile(File imageFile) {
        if (imageFile.canRead()) {
            Uri imageUri = Uri.fromFile(imageFile);
            try {
                setImageURI(imageUri);
                selfieImage.setVisibility(VISIBLE);
                hasImage = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setImageRes(int imageRes) {
        selfieImage.setImageResource(imageRes);
    }

    public boolean hasImage() {
        return hasImage;
    }

    public void setBackVisible(boolean backVisible) {
        // The back image turns INVISIBLE and keeps its space, while the foreground turns GONE.
        backImage.setVisibility(backVisible ? VISIBLE : INVISIBLE);
    }

    public void setForegroundVisible(boolean fgVisible) {
        foregroundImage.setVisibility(fgVisible ? VISIBLE : GONE);
    }
}
