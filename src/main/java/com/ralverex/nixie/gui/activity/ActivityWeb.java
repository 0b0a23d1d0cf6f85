/*
 * Shows one web page in a WebView, with the URL taken from the "url" intent extra and the app bar
 * title from the "title" extra, which defaults to the app name resource.
 */
package com.ralverex.nixie.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.gui.view.NixieAppBar;

public class ActivityWeb extends ThemedBaseActivity {

    /**
     * The extra holds a string resource id, not text; it is passed straight to the app bar's
     * setTitle.
     */
    private int getTitleRes() {
        return getIntent().getIntExtra("title", R.string.app_name);
    }

    private String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public Class getScreenClass() {
        return getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        NixieAppBar bar = findViewById(R.id.appbar);
        bar.setTitle(getTitleRes());
        // The app bar back arrow runs the normal back action, closing this screen.
        bar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView web = findViewById(R.id.webView);
        web.loadUrl(getUrl());
    }
}
