/*
 * A promotional card with a header, body text, a subscribe button and a price row. The price row
 * stays hidden until a non-null price is set. The header, body and listener setters return this
 * for chaining, and each setter skips views the layout does not provide.
 */
package com.ralverex.nixie.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverex.nixie.R;

public class MotivatorView extends LinearLayout {
    private TextView headerText, bodyText, priceText;
    private Button subscribeButton;
    private LinearLayout priceLayout;

    public MotivatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.motivator_view, this);
        headerText = findViewById(R.id.tv_motivator_header);
        bodyText = findViewById(R.id.tv_motivator_text);
        priceText = findViewById(R.id.tv_price);
        subscribeButton = findViewById(R.id.btn_subscribe);
        priceLayout = findViewById(R.id.price_layout);

        priceLayout.setVisibility(GONE);
    }

    private void showPriceLayout() {
        priceLayout.setVisibility(VISIBLE);
    }

    public MotivatorView setHeaderRes(int headerRes) {
        if (headerText != null) {
            headerText.setText(headerRes);
        }
        return this;
    }

    /**
     * A null listener leaves any listener already on the button in place.
     */
    public MotivatorView setSubscribeListener(View.OnClickListener listener) {
        if (subscribeButton != null
                && listener != null) {
            subscribeButton.setOnClickListener(listener);
        }
        return this;
    }

    public MotivatorView setBodyRes(int bodyRes) {
        if (bodyText != null) {
            bodyText.setText(bodyRes);
        }
        return this;
    }

    /**
     * A null price changes nothing. Once shown, the price row is never hidden again by this class.
     */
    public void setPrice(String price) {
        if (priceText != null
                && price != null) {
            priceText.setText(price);
            showPriceLayout();
        }
    }
}
