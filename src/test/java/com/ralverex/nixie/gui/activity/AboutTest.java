/*
 * Builds ActivityAbout with billing disconnected and checks that it shows version 1.0, the free
 * licence text and "---" for the expiry. This holds both when no activation string is stored and
 * when it is "free". The EULA and privacy buttons each start ActivityWeb with a url extra, and
 * that activity loads the url in its WebView under the matching title.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10: About (version, licence, expiry) and the web pages it opens (ActivityWeb).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The application context, used both for preferences and for the expected strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each About screen is built without a billing connection.
        BillingHelper.getInstance(context).disconnect();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh About screen on every call, so values stored between calls are read anew.
     */
    private void assertFreeAbout() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("1.0", text(about, R.id.activityAboutVersionContent));
        assertEquals(context.getString(R.string.modalLicenseFree), text(about, R.id.activityAboutLicenceContent));
        assertEquals("---", text(about, R.id.activityAboutDateContent));
    }

    @Test
    public void showsVersionAndFreeLicenceWithNoneOrFreeStored() {
        assertFreeAbout();
        // A stored "free" activation must give the same screen as no activation at all.
        new AppPreferences(context).setActivationString("free");
        assertFreeAbout();
    }

    @Test
    public void eulaAndPrivacyOpenWebPagesWithTitleAndUrl() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // Pairs of button id and title string, matched by index with the urls below.
        int[][] pages = {
            {R.id.btn_eula, R.string.activityAboutEULATitle},
            {R.id.btn_policy, R.string.activityAboutPPTitle}};
        String[] urls = {"https://app.example/terms-and-conditions.html", "https://app.example/policy.html"};
        for (int i = 0; i < pages.length; i++) {
            about.findViewById(pages[i][0]).performClick();
            // Reads the intent recorded by the click, then builds ActivityWeb from it to check the
            // title and the url it loaded.
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(ActivityWeb.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
            ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
            assertEquals(context.getString(pages[i][1]), text(web, R.id.tv_title));
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
