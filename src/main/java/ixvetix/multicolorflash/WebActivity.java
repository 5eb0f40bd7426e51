/*
 * Shows the privacy policy page in a WebView with JavaScript enabled. Links using http or https
 * load inside the view, while any other scheme is handed to the system through an ACTION_VIEW
 * intent. Back closes the screen instead of stepping through the page history.
 */
package ixvetix.multicolorflash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WebActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onBackPressed() {
        // Calling finish directly means pages opened inside the WebView cannot be stepped back
        // through with the back button.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        this.webView = findViewById(R.id.wvPrivacyPolicy);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself, so web pages stay inside
                // this screen.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // With no app to handle the scheme, a toast says so and the page stays.
                try {
                    WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WebActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
                // Returning true stops the WebView from trying to load a scheme it cannot handle,
                // whether or not another app opened it.
                return true;
            }
        });
        this.webView.loadUrl("https://privacy.example/policy");
    }

    @Override
    public void onDestroy() {
        // System.gc only asks the runtime to collect, and it may not run a collection at once.
        System.gc();
        super.onDestroy();
    }
}
