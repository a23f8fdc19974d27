package io.github.pritavio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.github.pritavio.pay.PaySDK;

/**
 * Shows the pay page of one order (PaySDK.getPayUrl) in a WebView. Back closes it; the caller
 * checks the order when it resumes.
 */
public class PaymentActivity extends Activity {
    private static final String EXTRA_ORDER_ID = "orderId";

    private WebView mWebView;

    public static Intent getCallingIntent(Context context, String orderId) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With a WebViewClient set, links open inside this WebView instead of a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        String orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        // The application context: PaySDK is a singleton that keeps the context it is given, and
        // this activity is short-lived.
        mWebView.loadUrl(PaySDK.getInstance(getApplicationContext()).getPayUrl(orderId));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
