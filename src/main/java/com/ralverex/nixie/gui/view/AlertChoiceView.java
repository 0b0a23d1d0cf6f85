/*
 * Lets the user pick one of three alert images: the Nixie photo, the Nixie video, or their own
 * photo. The chosen item's view id is stored in AppPreferences. init inflates the layout, sets up
 * the three items, loads the selfie and then restores the saved choice. Each click saves the
 * clicked id, clears every item and selects the clicked one. Tapping own photo while it is already
 * selected asks the listener to take a picture; the first tap only shows a hint toast.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralverex.nixie.R;
import com.ralverex.nixie.common.AppPreferences;

public class AlertChoiceView extends ConstraintLayout implements View.OnClickListener {
    private AlertItemView nixiePicItem, nixieVideoItem, ownPhotoItem;
    private AppPreferences prefs;
    private OnTakePictureListener takePictureListener;

    public AlertChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The selfie foreground overlay is shown only when own photo is selected and a selfie image
     * was actually loaded.
     */
    private void showOwnPhotoIfSet() {
        if (ownPhotoItem.isSelected()) {
            if (ownPhotoItem.hasSelfie()) {
                ownPhotoItem.setForegroundVisible(true);
            }
        }
    }

    private void init(Context context) {
        prefs = new AppPreferences(context);
        inflate(context, R.layout.alert_choice_view, this);

        nixiePicItem = findViewById(R.id.alert_nixie_pic);
        nixieVideoItem = findViewById(R.id.alert_nixie_video);
        ownPhotoItem = findViewById(R.id.alert_own_photo);

        nixiePicItem.setImageRes(R.drawable.nixie_round).setBackVisible(false).setNameRes(R.string.activityAlertcustomizationNixiePhoto).setOnClickListener(this);
        nixieVideoItem.setImageRes(R.drawable.nixie_video_icon).setBackVisible(false).setNameRes(R.string.activityAlertcustomizationNixieVideo).setOnClickListener(this);
        ownPhotoItem.setNameRes(R.string.activityAlertcustomizationOwnPhoto).setOnClickListener(this);
        ownPhotoItem.loadSelfie();

        restoreSelection();
    }

    private void restoreSelection() {
        resetSelection();
        // The saved value is looked up as a child view id. If nothing matches, for example a stale
        // id, the Nixie photo item is selected instead.
        AlertItemView selectedItem = findViewById(prefs.getAlertItem());
        if (selectedItem == null) {
            selectedItem = nixiePicItem;
        }
        selectedItem.setSelected(true);
        showOwnPhotoIfSet();
    }

    private void resetSelection() {
        ownPhotoItem.setSelected(false);
        if (ownPhotoItem.hasSelfie()) {
            ownPhotoItem.setForegroundVisible(false);
        }
        nixieVideoItem.setSelected(false);
        nixiePicItem.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // The id is saved first, and isSelected is read before resetSelection runs. This is how a
        // second tap on own photo is told apart from the first.
        prefs.setAlertItem(v.getId());
        if (v.getId() == R.id.alert_own_photo) {
            if (ownPhotoItem.isSelected()) {
                if (takePictureListener != null) {
                    takePictureListener.onTakePicture();
                }
            } else {
                Toast.makeText(getContext(), R.string.activityCameraTakeShotButtonDesc, Toast.LENGTH_SHORT).show();
            }
        }
        resetSelection();
        v.setSelected(true);
        showOwnPhotoIfSet();
    }

    public void setOnTakePictureActionListener(OnTakePictureListener pictureListener) {
        takePictureListener = pictureListener;
    }

    /**
     * Reloads the selfie file and reapplies the saved choice, so a newly taken photo and its
     * overlay show up.
     */
    public void reload() {
        ownPhotoItem.loadSelfie();
        restoreSelection();
    }

    public interface OnTakePictureListener {
        void onTakePicture();
    }
}
