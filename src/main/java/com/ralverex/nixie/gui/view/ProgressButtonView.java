/*
 * Shows a button that is hidden during a countdown, while a progress bar and a seconds label
 * underneath track the time left. startCountdown replaces any running timer, hides the button, and
 * ticks every 50 ms, filling the bar on a 0 to 200 scale; when the timer finishes, the button
 * reappears. Clicks go to the button while it is shown, and to the progress bar through a separate
 * listener.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralverex.nixie.R;

public class ProgressButtonView extends ConstraintLayout {
    private ProgressBar progressBar;
    private TextView timerText;
    private Button foregroundButton;
    /**
     * Null until startCountdown is called, and null again after cancelCountdown. Only the latest
     * timer is kept.
     */
    private CountDownTimer countDownTimer;

    public ProgressButtonView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void startTimer() {
        foregroundButton.setVisibility(INVISIBLE);
        countDownTimer.start();
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_progress_button, this);
        progressBar = findViewById(R.id.bg_progress);
        // Matches the 200 scale used in onTick, so changing one value requires changing the other.
        progressBar.setMax(200);
        timerText = findViewById(R.id.tv_timer);
        foregroundButton = findViewById(R.id.button_foreground);
    }

    @Override
    public void onViewRemoved(final View child) {
        super.onViewRemoved(child);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        foregroundButton.setOnClickListener(l);
    }

    public void setOnDisabledButtonClickListener(final OnClickListener l) {
        progressBar.setOnClickListener(l);
    }

    public synchronized void startCountdown(long secondsTotal) {
        final long totalMillis = secondsTotal * 1000;
        // A countdown still running is cancelled, so only the new one updates the views.
        cancelCountdown();
        countDownTimer = new CountDownTimer(totalMillis, 50) {
            public void onFinish() {
                foregroundButton.setVisibility(VISIBLE);
            }

            public void onTick(long millisRemaining) {
                // The arithmetic is integer before the float conversion. With 10 s total and 7500
                // ms left, 2500 * 200 / 10000 gives 50, a quarter of the bar.
                float progress = (totalMillis - millisRemaining) * 200 / totalMillis;
                // Adding one rounds partial seconds up: 7500 ms left shows 8, and 999 ms left
                // shows 1.
                long secondsRemaining = (millisRemaining / 1000) + 1;
                timerText.setText(String.valueOf(secondsRemaining));
                // The animated setProgress overload exists only from API 24, so older devices jump
                // straight to the new value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress((int) progress, true);
                    Log.d("ProgressButton", "Set progress " + progress);
                } else {
                    progressBar.setProgress((int) progress);
                    Log.d("ProgressButton", "Set progress " + progress);
                }
            }
        };
        startTimer();
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
