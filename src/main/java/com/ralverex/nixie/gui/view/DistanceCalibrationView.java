/*
 * Lets the user choose a distance calibration step on a seek bar, with minus and plus buttons, and
 * shows a matching frame picture. Every progress change is saved to AppPreferences and redraws the
 * frame. init restores the saved value into the bar and the image before attaching the change
 * listener, so the restore itself does not write the value back.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralverex.nixie.R;
import com.ralverex.nixie.common.AppPreferences;

public class DistanceCalibrationView extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private ImageView frameImage;
    private AppPreferences prefs;

    public DistanceCalibrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Progress 0 to 6 selects frame0 to frame6. Any other value leaves the id at 0, which clears
     * the image.
     */
    private void setImageFromProgress(int progress) {
        int imageResId = 0;
        switch (progress) {
            case 0:
                imageResId = R.drawable.frame0;
                break;
            case 1:
                imageResId = R.drawable.frame1;
                break;
            case 2:
                imageResId = R.drawable.frame2;
                break;
            case 3:
                imageResId = R.drawable.frame3;
                break;
            case 4:
                imageResId = R.drawable.frame4;
                break;
            case 5:
                imageResId = R.drawable.frame5;
                break;
            case 6:
                imageResId = R.drawable.frame6;
                break;
        }
        frameImage.setImageResource(imageResId);
    }

    /**
     * Stops at 0. The setProgress call fires onProgressChanged, which saves the value and redraws
     * the frame.
     */
    private void stepBack() {
        int progress = seekBar.getProgress();
        if (progress != 0) {
            seekBar.setProgress(progress - 1);
        }
    }

    /**
     * Stops at the bar's maximum; a step from 3 gives 4, which then shows frame4 and is saved.
     */
    private void stepForward() {
        int progress = seekBar.getProgress();
        if (progress != seekBar.getMax()) {
            seekBar.setProgress(progress + 1);
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.calibration_view, this);
        prefs = new AppPreferences(getContext());
        frameImage = findViewById(R.id.iv_cal_image);
        seekBar = findViewById(R.id.seek_bar_calibration);
        seekBar.setProgress(prefs.getCalibrationValue());
        setImageFromProgress(prefs.getCalibrationValue());

        ImageButton minus = findViewById(R.id.calibrationMinus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepBack();
            }
        });
        ImageButton plus = findViewById(R.id.calibrationPlus);
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepForward();
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Runs for user drags and for the button steps alike, since fromUser is ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        prefs.setCalibrationValue(progress);
        setImageFromProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
