/*
 * Shows the entries read from LogStore in one text view, newest first.
 */
package com.ralverex.nixie.gui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.util.LogStore;

import java.util.ArrayList;

public class ActivityLog extends ThemedBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        TextView tvLog = findViewById(R.id.tv_log);
        StringBuilder log = new StringBuilder();
        ArrayList<String> list = LogStore.readLog(this);
        // Inserting each item at the front reverses the order, so the list [a, b] becomes
        // "b\na\n". An empty list leaves the view's layout text as it is.
        if (list.size() > 0) {
            for (String item : list) {
                log.insert(0, "\n");
                log.insert(0, item);
            }
            tvLog.setText(log.toString());
        }
    }

    @Override
    public Class getScreenClass() {
        return getClass();
    }
}
