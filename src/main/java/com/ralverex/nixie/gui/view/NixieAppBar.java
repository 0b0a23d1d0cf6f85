/*
 * Builds a custom app bar from a layout: a title, a share button that opens the system chooser to
 * send text, a back button hidden until a listener is given, and an overflow popup menu whose
 * handled items each start another screen. All menu work goes through the one popup created in
 * setupViews, and the public methods that touch it depend on the constructor having run. Screens
 * are started from the view's own context with plain intents, except the pin screen, which also
 * gets an action string.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.ralverex.nixie.R;
import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.events.EventLogger;
import com.ralverex.nixie.license.LicenseChecker;
import com.ralverex.nixie.gui.activity.ActivityAbout;
import com.ralverex.nixie.gui.activity.ActivityAlertCustomisation;
import com.ralverex.nixie.gui.activity.ActivityFeedback;
import com.ralverex.nixie.gui.activity.ActivityPincode;
import com.ralverex.nixie.gui.activity.ActivitySensitivity;
import com.ralverex.nixie.gui.activity.ActivitySubscribe;

public class NixieAppBar extends LinearLayout {
    private TextView titleView;
    private ImageButton shareButton;
    private LinearLayout backLayout;
    /**
     * Created once in setupViews and anchored to the menu button. The hide and enable methods find
     * its items by position, so they depend on the item order in the menu resource.
     */
    private PopupMenu popupMenu;
    private ImageButton backButton;

    public NixieAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        inflate(context, R.layout.nixie_app_bar_view, this);
        titleView = findViewById(R.id.tv_title);
        ImageButton menuButton = findViewById(R.id.ib_menu);
        shareButton = findViewById(R.id.ib_share);
        backButton = findViewById(R.id.ib_back);
        // Starts hidden. Only setOnBackClickListener makes it visible, and at that point the share
        // button is hidden instead.
        backButton.setVisibility(GONE);
        backLayout = findViewById(R.id.back_layout);

        shareButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                shareApp();
            }
        });
        menuButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                showOverflowMenu();
            }
        });
        // Uses getContext() rather than the parameter, but both are the same object, because the
        // constructor hands that context to the superclass.
        popupMenu = new PopupMenu(getContext(), menuButton);
        popupMenu.inflate(R.menu.context_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                // Ids not listed here fall through the switch and are still reported as handled by
                // the return below.
                switch (item.getItemId()) {
                    case R.id.menu_item_sensitivity:
                        openSensitivity();
                        break;
                    case R.id.menu_item_about:
                        openAbout();
                        break;
                    case R.id.menu_item_alert_settings:
                        openAlertSettings();
                        break;
                    case R.id.menu_item_support:
                        openSupport();
                        break;
                    case R.id.menu_item_pin:
                        openPinSettings();
                        break;
                    case R.id.menu_item_premium:
                        // Log vip button click
                        EventLogger.logEvent(3, context);
                        // The click is recorded twice before the subscribe screen opens: once
                        // through the numeric event logger with the calling context, and once by
                        // name through the tracker.
                        EventTracker.logEvent("subscribe_button_from_menu");
                        openSubscribe();
                        break;
                }
                return true;
            }
        });
        // Runs last so the popup already exists. Licence status is checked only at construction,
        // so a later change in status does not show or hide the item.
        hideVipMenuItem(context);
    }

    private boolean isPremium(final Context context) {
        // True only when the licence checker reports status 3 for this context. Any other status
        // counts as not premium.
        return LicenseChecker.getStatusFromContext(context) == 3;
    }

    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.share_header));
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.ralverex.nixie");
        // Wrapping the intent in a chooser makes the system show its app picker every time instead
        // of using a saved default. The subject comes from a string resource and the body is a
        // fixed store address.
        getContext().startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.shareVia)));
    }

    private void openAbout() {
        launchActivity(ActivityAbout.class);
    }

    private void showOverflowMenu() {
        popupMenu.show();
    }

    private void openSensitivity() {
        launchActivity(ActivitySensitivity.class);
    }

    /**
     * Starts the activity with an intent that carries no extras, flags or action. The context is
     * the one this view was constructed with.
     */
    private void launchActivity(final Class<? extends AppCompatActivity> activityClass) {
        Context context = getContext();
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    private void openAlertSettings() {
        launchActivity(ActivityAlertCustomisation.class);
    }

    private void openSupport() {
        launchActivity(ActivityFeedback.class);
    }

    private void openPinSettings() {
        Intent activityIntent = new Intent(getContext(), ActivityPincode.class);
        // Built by hand instead of through launchActivity because the intent needs the "edit"
        // action set before it is started.
        activityIntent.setAction("edit");
        getContext().startActivity(activityIntent);
    }

    private void openSubscribe() {
        launchActivity(ActivitySubscribe.class);
    }

    private void hideVipMenuItem(Context context) {
        if (popupMenu != null && isPremium(context)) {
            // Hides whatever item sits at index 3, so reordering the menu resource changes which
            // item disappears. The hidden item still counts in the positional indexing used by
            // setMenuItemsEnabled.
            popupMenu.getMenu().getItem(3).setVisible(false);
        }
    }

    public void resetBackground(){
        backLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // Items are disabled while the flag is true
    public void setMenuItemsEnabled(boolean enabled){
        if (popupMenu != null) {
            // Indexes 0 to 5 are written out one by one, so the menu must hold at least six items.
            // The item at index 3 is toggled too, which has no visible effect while it is hidden.
            popupMenu.getMenu().getItem(0).setEnabled(!enabled);
            popupMenu.getMenu().getItem(1).setEnabled(!enabled);
            popupMenu.getMenu().getItem(2).setEnabled(!enabled);
            popupMenu.getMenu().getItem(3).setEnabled(!enabled);
            popupMenu.getMenu().getItem(4).setEnabled(!enabled);
            popupMenu.getMenu().getItem(5).setEnabled(!enabled);
        }
    }

    public void setOnBackClickListener(OnClickListener listener){
        // A null listener leaves the bar unchanged. Once a listener is set, the share button stays
        // gone, because nothing in this class makes it visible again.
        if(listener != null) {
            shareButton.setVisibility(GONE);
            backButton.setOnClickListener(listener);
            backButton.setVisibility(VISIBLE);
        }
    }

    public void setTitle(final int titleId) {
        // Takes a string resource id, not literal text.
        titleView.setText(titleId);
    }
}
