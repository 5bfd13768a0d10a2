/*
 * Shows a payment page in a title-less WebView: onCreate reads the URL from the launching intent,
 * enables JavaScript and loads it, keeping navigation inside the view. Pressing back tells the
 * LeyoPurchase singleton via onEnjoyPayReturned, then closes the activity normally.
 */
package com.vellalia.sdk.abroad.purchase.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellalia.sdk.abroad.R;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;

public class EnjoyPayWebViewActivity extends Activity {
    /**
     * Intent extra key under which the caller must put the page URL.
     */
    public static final String PAYMENT_URL = "privacy_url";

    @Override
    public void onBackPressed() {
        Log.i("LeyoGameSDK", "------->>>>>>>>onBackPressed........... ");
        // Runs before super.onBackPressed so the purchase flow learns the page was left before the
        // activity finishes.
        LeyoPurchase.getInstance().onEnjoyPayReturned();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leyo_activity_enjoy_pay_web_view);
        initView();

        String payment_url = getIntent().getStringExtra(PAYMENT_URL);
        Log.v("LeyoGameSDK", "------->>>>>>> payment_url........... " + payment_url);

        WebView webView = findViewById(R.id.webview_payment_content);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Load errors are only logged; the activity stays open.
                Log.e("LeyoGameSDK", "------->>>>>>>>onReceivedError........... " + error.getDescription());
            }
        });
        webView.loadUrl(payment_url);
    }

    private void initView() {

    }
}
