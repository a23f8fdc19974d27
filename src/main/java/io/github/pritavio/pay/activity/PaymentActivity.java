package io.github.pritavio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.github.pritavio.pay.PaySDK;

/**
 * Shows the pay page of one order (PaySDK.getPayUrl) in a WebView. Back closes it; the caller
 * checks the order when it resumes.
 */
public class PaymentActivity extends Activity {
    private static final String EXTRA_ORDER_ID = "orderId";

    public static Intent getCallingIntent(Context context, String orderId) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Pages the pay page opens stay in this WebView rather than going to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        // The application context: PaySDK keeps the context it is given.
        webView.loadUrl(PaySDK.getInstance(getApplicationContext()).getPayUrl(orderId));
    }
}
