/*
 * Provides a numeric keypad view that builds a PIN in a text field and reports each change to a
 * single listener. Each digit button appends its own label text to the field, and the backspace
 * button trims the final character. Every rewrite of the field goes through setText, which fires
 * the text watcher, which passes the whole current string to the listener. The field displays
 * every character as a bullet except the last one.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralverex.nixie.R;

public class PinView extends LinearLayout implements View.OnClickListener {
    private EditText pinInput;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button button0;
    private ImageButton backspaceButton;
    /**
     * Optional single receiver. It is null until setPinListener is called, and null again after
     * removeListener; edits still happen while it is null but are not reported.
     */
    private PinListener pinListener;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.pin_view, this);
        bindButtons();
        pinInput = findViewById(R.id.activityPincodePinInput);
        // Affects display only: the field's stored text stays the real digits, which is what the
        // watcher passes on.
        pinInput.setTransformationMethod(new PinMaskTransformation());
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Fires after every setText in this class, including clearPin. So the listener also
            // receives an empty string when the field is cleared or its last digit is removed.
            @Override public void afterTextChanged(Editable s) {
                if (pinListener != null) {
                    pinListener.onPinChanged(String.valueOf(s));
                }
            }
        });
    }

    private void bindButtons() {
        button1 = findViewById(R.id.activityPincodePinButton1);
        button2 = findViewById(R.id.activityPincodePinButton2);
        button3 = findViewById(R.id.activityPincodePinButton3);
        button4 = findViewById(R.id.activityPincodePinButton4);
        button5 = findViewById(R.id.activityPincodePinButton5);
        button6 = findViewById(R.id.activityPincodePinButton6);
        button7 = findViewById(R.id.activityPincodePinButton7);
        button8 = findViewById(R.id.activityPincodePinButton8);
        button9 = findViewById(R.id.activityPincodePinButton9);
        button0 = findViewById(R.id.activityPincodePinButton0);
        backspaceButton = findViewById(R.id.activityPincodePinButtonBackSpace);
        // All eleven buttons share this view as their click handler, and onClick tells them apart
        // by id.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
    }

    public void setPinListener(PinListener pinListener) {
        this.pinListener = pinListener;
    }

    public void clearPin() {
        // Goes through the text watcher like any other edit, so an attached listener is told the
        // PIN is now empty.
        pinInput.setText("");
    }

    public void removeListener(){
        pinListener = null;
    }

    @Override
    public void onClick(View v) {
        // Rebuilds the whole text on each click rather than editing in place. For example, with
        // "12" in the field, pressing the button labelled 3 sets "123", and the listener receives
        // "123".
        String currentText = pinInput.getText().toString();
        CharSequence text = null;
        switch (v.getId()) {
            case R.id.activityPincodePinButtonBackSpace:
                // On an empty field, backspace changes nothing and the listener is not called.
                if (currentText.length() > 0) {
                    currentText = currentText.substring(0, currentText.length() - 1);
                    pinInput.setText(currentText);
                }
                break;
            default:
                // Any other clicked Button contributes its displayed label, so the digit entered
                // is whatever text the layout gives that button. The backspace control is an
                // ImageButton, not a Button, and is handled in the case above.
                if (v instanceof Button) {
                    text = ((Button) v).getText();
                }
        }
        // text stays null after a backspace, so only label presses reach this append.
        if (text != null) {
            currentText += text;
            pinInput.setText(currentText);
        }
    }

    public interface PinListener {
        void onPinChanged(String pin);
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing PinView.
     */
    public class PinMaskTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        // Masks every character except the last one entered
        private class MaskedCharSequence implements CharSequence {
            private CharSequence source;

            MaskedCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                // With source "1234", indexes 0 to 2 return the bullet and index 3 returns '4', so
                // only the rightmost character is shown.
                if (index == source.length() - 1) {
                    return source.charAt(index);
                }
                return '\u2022';
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }
        }
    }
}
