/*
 * Takes a PIN from PinView and either checks it against ActivationStore, creates it over two
 * entries, or lets the user change or remove it. determineMode picks the mode on each resume, from
 * whether a key is stored and from the intent's action. updateUi then redraws the screen for that
 * mode. onPinChanged records the PIN once it has at least four characters and, in CHECK, verifies
 * it at once. A successful check or save finishes with RESULT_OK, and back finishes with
 * RESULT_CANCELED.
 */
package com.ralverex.nixie.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverex.nixie.R;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.gui.view.NixieAppBar;
import com.ralverex.nixie.gui.view.PinView;
import com.ralverex.nixie.license.ActivationStore;

/**
 * PIN screen. MODE_NEW creates a PIN, MODE_CHECK verifies the stored one, MODE_EDIT changes or
 * removes it, and MODE_CONFIRM confirms a PIN entered in NEW or EDIT.
 */
public class ActivityPincode extends ThemedBaseActivity implements PinView.PinListener {
    private final static int MODE_NEW = 0;
    private final static int MODE_CHECK = 1;
    private final static int MODE_CONFIRM = 2;
    private final static int MODE_EDIT = 3;
    private ActivationStore pinStorage;
    /**
     * Set by determineMode on every resume and changed by the action and description taps in
     * between.
     */
    private int mode;
    private Button actionButton;
    private Button removeButton;
    /**
     * First entry made in NEW or EDIT, kept so that CONFIRM can compare the second entry against
     * it.
     */
    private String confirmPin;
    private TextView descriptionText;
    private TextView headingText;
    private NixieAppBar appBar;
    private PinView pinView;
    /**
     * Last PIN of at least four characters reported by PinView; shorter input leaves the earlier
     * value in place.
     */
    private String enteredPin;

    /**
     * Going back from CONFIRM always returns to NEW, even when the confirmation began in EDIT.
     * updateUi also clears the entered PIN.
     */
    private void onDescriptionClicked() {
        if (mode == MODE_CONFIRM) {
            mode = MODE_NEW;
            updateUi();
        }
    }

    /**
     * CHECK compares against the stored key. NEW and EDIT remember the PIN and move to CONFIRM.
     * CONFIRM saves only when both entries match; otherwise the PIN is cleared for another try.
     */
    private void onActionClicked() {
        if (mode == MODE_CHECK) {
            if (!pinStorage.matchesKey(enteredPin)) {
                Toast.makeText(this, getString(R.string.activityPincodeIncorrectPin), Toast.LENGTH_SHORT).show();
                pinView.clearPin();
            } else {
                finishWithResult();
            }
        } else {
            // Example: in NEW the user enters 1234 and taps, which stores it as confirmPin.
            // Entering 1243 in CONFIRM then fails the match, so the view is cleared and the mode
            // stays CONFIRM with 1234 still held.
            if (mode != MODE_NEW && mode != MODE_EDIT) {
                if (mode == MODE_CONFIRM) {
                    if (enteredPin.equals(confirmPin)) {
                        pinStorage.saveKey(enteredPin);
                        Toast.makeText(this, R.string.activityPincodePinCreated, Toast.LENGTH_SHORT).show();
                        finishWithResult();
                    } else {
                        Toast.makeText(this, R.string.activityPincodeNotMatchPin, Toast.LENGTH_SHORT).show();
                        pinView.clearPin();
                    }
                }
            } else {
                confirmPin = enteredPin;
                mode = MODE_CONFIRM;
                updateUi();
            }
        }
    }

    /**
     * With no stored key the mode is NEW whatever the action says. "edit" only selects EDIT when a
     * key exists.
     */
    private void determineMode() {
        if (pinStorage.hasKey()) {
            String action = getIntent().getAction();
            if (action != null && action.equals("edit")) {
                mode = MODE_EDIT;
                // Clearing the action consumes the edit request, so the next resume of this same
                // intent goes to CHECK instead of EDIT.
                getIntent().setAction(null);
            } else {
                mode = MODE_CHECK;
            }
        } else {
            mode = MODE_NEW;
        }
        updateUi();
    }

    private void bindViews() {
        pinView = findViewById(R.id.pin_view);
        actionButton = findViewById(R.id.btn_pin_action);
        removeButton = findViewById(R.id.btn_pin_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRemoveClicked();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClicked();
            }
        });
        headingText = findViewById(R.id.activityPincodeHeading);
        descriptionText = findViewById(R.id.activityPincodeDescription);
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDescriptionClicked();
            }
        });
        appBar = findViewById(R.id.appbar);
        appBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The menu stays disabled in every mode except CHECK, which updateUi turns back on.
        appBar.setMenuItemsEnabled(false);
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The key is removed and home is opened on top of this screen, which is not finished.
     */
    private void onRemoveClicked() {
        pinStorage.clearKey();
        Toast.makeText(this, R.string.activityPincodeDeleted, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(ActivityPincode.this, ActivityHome.class));
    }

    /**
     * Each branch sets only some views, so any view a branch leaves alone keeps its earlier state;
     * EDIT, for instance, never sets the action button's text. The title set first is overridden
     * by every branch except CHECK. The final clearPin makes every mode change start with an empty
     * entry.
     */
    private void updateUi() {
        appBar.setTitle(R.string.activityPincodeTitleSecurity);
        if (mode == MODE_CHECK) {
            headingText.setText(R.string.activityPincodeEnterPin);
            headingText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
            appBar.setMenuItemsEnabled(true);
        } else if (mode == MODE_CONFIRM) {
            headingText.setText(R.string.activityPincodeCheckHeading);
            headingText.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.activityPincodeStep2ButtonNext);
            removeButton.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            appBar.setTitle(R.string.activityPincodeTitleEdit);
        } else if (mode == MODE_NEW) {
            headingText.setText(R.string.activityPincodeCreateHeading);
            headingText.setVisibility(View.VISIBLE);
            descriptionText.setText(R.string.activityPincodeDescription);
            descriptionText.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
            actionButton.setText(R.string.activityPincodeButtonNext);
            appBar.setTitle(R.string.activityPincodeTitleSetting);
        } else if (mode == MODE_EDIT) {
            headingText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
            appBar.setTitle(R.string.activityPincodeTitleEdit);
        }
        pinView.clearPin();
    }

    @Override
    public Class getScreenClass() {
        return getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pincode_constraint);
        pinStorage = new ActivationStore(this);
        bindViews();
    }

    @Override
    protected void onPause() {
        // The listener is detached so PinView stops calling onPinChanged while the screen is
        // paused; onResume attaches it again after determineMode.
        if (pinView != null) {
            pinView.removeListener();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        determineMode();
        if (pinView != null) {
            pinView.setPinListener(this);
        }
    }

    /**
     * Example: "123" disables the button and leaves enteredPin unchanged. "1234" enables the
     * button and, in CHECK, verifies at once, so the user never taps the button there; a wrong PIN
     * clears the view and shows a toast.
     */
    @Override
    public void onPinChanged(String pin) {
        if (pin.length() < 4) {
            actionButton.setEnabled(false);
            return;
        }
        actionButton.setEnabled(true);
        enteredPin = pin;
        if (mode == MODE_CHECK) {
            onActionClicked();
        }
    }

    /**
     * The cancelled result is set before finishing, so the caller receives RESULT_CANCELED. The
     * system back handling runs only outside CHECK.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        if (mode != MODE_CHECK) {
            super.onBackPressed();
        }
    }
}
