/*
 * Builds one subscription offer row from code. A flag passed at construction picks between two
 * layouts, and setters fill in the texts and the button click. Both layouts must contain all five
 * ids looked up in initView. The text setters ignore null, keeping whatever text was there before.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverex.nixie.R;

public class SubscribeItemView extends LinearLayout {
    private boolean isVip = false;
    private TextView nameText;
    private TextView descText;
    private TextView priceText;
    private TextView economyText;
    private Button subscribeButton;

    public SubscribeItemView(final Context context, boolean vip) {
        super(context);

        // Must be set before initView, because the flag decides which layout is inflated. It is
        // not read afterwards.
        isVip = vip;
        initView(context);
    }

    private void initView(final Context context) {
        inflate(context, isVip ? R.layout.google_subscribe_item_vip : R.layout.google_subscribe_item, this);
        nameText = findViewById(R.id.tv_name);
        descText = findViewById(R.id.tv_desc);
        priceText = findViewById(R.id.tv_price);
        subscribeButton = findViewById(R.id.btn_subscribe);
        economyText = findViewById(R.id.tv_economy);
    }

    public void setDescription(final String description) {
        if (description != null) {
            descText.setText(description);
        }
    }

    public void setEconomy(final String economy) {
        if (economy != null) {
            economyText.setText(economy);
        }
    }

    public void setName(final String name) {
        if (name != null) {
            nameText.setText(name);
        }
    }

    public void setOnButtonClickListener(final OnClickListener listener) {
        // Attaches the listener to the subscribe button only, not to the whole row.
        subscribeButton.setOnClickListener(listener);
    }

    public void setPeriod(final String period) {
    }

    public void setPrice(final String price) {
        if (price != null) {
            priceText.setText(price);
        }
    }
}
