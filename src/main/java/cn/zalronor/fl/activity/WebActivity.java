/*
 * Hosts one web page in a WebView and bridges it to native code through H5Interface. start()
 * passes the address in the "url" extra. onCreate then wires a chrome client for prompts, console
 * logging and load progress, and a view client for SSL refusal, links that
 * IntentUtils.openOtherSite claims, and the init handshake on page finish. It enables JavaScript
 * and storage, exposes the bridge as h5_android and then loads the page. The WebView follows the
 * activity lifecycle through onResume, onPause and onDestroy.
 */
package cn.zalronor.fl.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.zalronor.fl.R;
import cn.zalronor.fl.h5.H5Interface;
import cn.zalronor.fl.util.IntentUtils;

public class WebActivity extends UIActivity {

    private WebView vWeb;

    private String mUrl;
    private H5Interface mH5Interface;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String params) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUrl = getStringExtra("url");

        setContentView(R.layout.activity_web);

        vWeb = findViewById(R.id.Web);
        vMsg = findViewById(R.id.Msg);

        // No mask layout is passed, so the bridge's error overlay and reload button do nothing on
        // this screen.
        mH5Interface = new H5Interface(getThis(), vWeb, null);

        vWeb.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        vWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                // The bridge takes only prompts whose message uses the js: scheme. Any other
                // prompt falls through to the default prompt handling.
                boolean handled = mH5Interface.onJsPrompt(view, url, message, defaultValue, result);
                if (handled) return handled;

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("WebActivity", "onConsoleMessage: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shows the raw percentage as text, so 57 becomes "57".
                msg(newProgress + "");
            }
        });
        vWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            // When openOtherSite reports that it handled the address, returning true keeps the
            // WebView from loading it. Otherwise the default behavior loads it in this view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 其他站点的页面用浏览器打开，不让其接触 h5_android
                if (IntentUtils.openOtherSite(getThis(), mUrl, request.getUrl())) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs the init handshake. Once the page answers it, the page counts as injected
                // and back presses are routed to it.
                mH5Interface.onPageFinished(view, url);
            }

        });
        WebSettings settings = vWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources. The setting needs
            // API 21, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true); // 本地存储
        // 8 * 1024 * 1024 = 8388608 bytes.
        settings.setAppCacheMaxSize(8 * 1024 * 1024); // 设置web页面的缓存大小

        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // This is registered before loadUrl so the first page already sees window.h5_android,
        // whose only annotated entry point is call(method, data).
        vWeb.addJavascriptInterface(mH5Interface, "h5_android");

        vWeb.loadUrl(mUrl);


    }

    private TextView vMsg;
    /**
     * vMsg is assigned in onCreate before the chrome client is attached, so it is set before any
     * progress report.
     */
    private void msg(String msg) {
        vMsg.setText(msg);
    }


    @Override
    public void onBackPressed() {
        // After the page has answered init, back presses go to it as a "back" call and the
        // activity stays open. Before that, or after a load error, the inherited back handling
        // runs.
        if (null != mH5Interface && mH5Interface.isInjection()) mH5Interface.call_H5("back", null);
        else super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vWeb.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vWeb.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed first; the superclass onDestroy then closes any open progress
        // dialog.
        vWeb.destroy();
        super.onDestroy();
    }

}
