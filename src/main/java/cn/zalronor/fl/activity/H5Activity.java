/*
 * Hosts a WebView that loads the app's H5 page and hands the page's prompt calls, load errors and
 * finished loads to H5Interface, which is also exposed to page script as h5_android. File inputs
 * in the page are routed to MediaActivity's photo picker, and the chosen Uri, or null, goes back
 * through the saved ValueCallback. A params extra in the starting Intent is appended to the page
 * URL. Once H5Interface reports injection, params are pushed into the live page instead of
 * reloading it. While injected, Back presses go to the page; otherwise they walk WebView history.
 */
package cn.zalronor.fl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.zalronor.fl.R;
import cn.zalronor.fl.common.DataTransfer;
import cn.zalronor.fl.h5.H5Interface;
import cn.zalronor.fl.util.IntentUtils;
import cn.zalronor.fl.util.StringUtils;

public class H5Activity extends MediaActivity {

    // 测试H5
    private static final String Url_Dev = "http://10.9.254.157:8080/#/index/home";
    private static final String Url_Dev2 = "http://10.9.254.157:8080/#/OrderAuthentication1";
    private static final String Url_Dev3 = "http://10.9.254.157:8080/#/Authentication1";
    private static final String Url_Dev4 = "http://10.9.254.157:8080/#/SignForConfirmation";


    private static final String Url_Dev5 = "http://10.9.254.157:8081/#/Authentication1";
    private static final String Url_DevRemote = "https://dev.example:8443/#/index/home";

    // 正式H5
    private static final String Url_ProdRemote = "http://h5.example/app/#/index/home";

    private static final String Url_loc = "file:///android_asset/index.html#/index/home";

    /**
     * Debug builds load the development page and other builds the production HTTPS page. The same
     * value is passed to openOtherSite to tell this app's pages apart from other sites.
     */
    private String mUrl = DataTransfer.data().isDebug() ? Url_Dev : "https://h5.example/app/#/index/home";

    private static final String TAG = "H5Activity";

    public static void start( Context context ) {
        context.startActivity( new Intent( context, H5Activity.class ) );
    }

    /**
     * The params text ends up as the value of a JSON-like query field (see loadPage), so callers
     * pass text that reads as a JSON value.
     */
    public static void start( Context context, String params ){
        Intent intent = new Intent( context, H5Activity.class );
        intent.putExtra( "params", params );
        context.startActivity( intent );
    }

    private WebView vWeb;

    private H5Interface mH5Interface;

    private FrameLayout vMaskLayout;

    private TextView vMsg, vUrl;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        /**
         * 状态栏背景由窗口绘制，使用浅色状态栏
         */
        H5Activity.this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
        H5Activity.this.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );

        setContentView( R.layout.activity_web );

        vWeb = findViewById( R.id.Web );

        vMaskLayout = findViewById( R.id.MaskLayout );

        vMsg = findViewById( R.id.Msg );

        vUrl = findViewById( R.id.Url );

        // Created before the clients are set, because both clients and the JavaScript bridge call
        // into it.
        mH5Interface = new H5Interface( getThis(), vWeb, vMaskLayout );

        vWeb.setBackgroundColor( ContextCompat.getColor( this, android.R.color.transparent ) );

        vWeb.setWebChromeClient( new WebChromeClient(){
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                // H5Interface sees every prompt first; the default prompt handling runs only when
                // it declines.
                boolean isInterface = mH5Interface.onJsPrompt( view, url, message, defaultValue, result );

                if( isInterface )
                    return isInterface;

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "onConsoleMessage: " + consoleMessage.message() );
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged( WebView view, int newProgress ) {
                super.onProgressChanged( view, newProgress );
                // Shows the load progress, 0 to 100, in the Msg view.
                msg( newProgress + "" );
            }

            @Override
            public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams ) {
                // Held until onFileChoose or onCancelFileChoose answers it; returning true tells
                // WebView that this callback will be invoked.
                mFilePathCallback = filePathCallback;
                selectPhoto();
                return true;
            }
        } );

        vWeb.setWebViewClient( new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mH5Interface.onReceivedError( view, request, error );
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {

                Uri uri = request.getUrl();

                // tel: links go to IntentUtils.call instead of loading in the WebView.
                if( uri.toString().startsWith( "tel:" ) ){
                    IntentUtils.call( getThis(), uri );
                    return true;
                }

                // Pages of other sites open in the browser, away from the bridge.
                if( IntentUtils.openOtherSite( getThis(), mUrl, uri ) )
                    return true;

                // Falling through to the default lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading( view, request );
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the URL of the page that finished loading in the Url view.
                vUrl.setText(url);
                mH5Interface.onPageFinished(view, url);
            }
        } );

        WebSettings webSetting = vWeb.getSettings();

        // 支持js的调用
        webSetting.setJavaScriptEnabled(true);

        /**
         *  https http通信
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load some HTTP sub-resources, which WebView blocks by default from
            // API 21.
            webSetting.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Fixed at 100 percent so the system font size does not scale page text.
        webSetting.setTextZoom( 100 );

        // 允许DomStorage
        webSetting.setDomStorageEnabled(true);
        // 设置缓存大小
        webSetting.setAppCacheMaxSize( 8 * 1024 * 1024 );
        // 存储应用缓存所在目录
        webSetting.setAppCachePath( getApplicationContext().getCacheDir().getAbsolutePath() );
        // 允许本地文件访问
        webSetting.setAllowFileAccess( true );
        // 允许应用缓存
        webSetting.setAppCacheEnabled(true);

        // Registered before loadPage so the h5_android object is present for the first page.
        vWeb.addJavascriptInterface( mH5Interface, "h5_android" );

        loadPage( getIntent() );

    }

    private void msg( String msg ){
        vMsg.setText( msg );
    }

    private void loadPage( Intent intent ){

        String url = mUrl;

        // Missing or blank params load the base URL unchanged; otherwise params fills the message
        // field, so params 42 gives the base URL followed by ?params={"message":42}.
        String params = (intent == null || intent.getExtras() == null) ? null : intent.getStringExtra( "params" );

        if( !StringUtils.isBlank( params ) )
            url += StringUtils.format( "?params={\"message\":%s}", params );

        vWeb.loadUrl( url );
    }

    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void onFileChoose( Uri uri ) {
        // Returns early when no page request is waiting; clearing the field afterwards makes each
        // callback get answered once.
        if( mFilePathCallback == null ) return;
        mFilePathCallback.onReceiveValue( new Uri[]{
                uri
        } );
        mFilePathCallback = null;
    }

    @Override
    protected void onCancelFileChoose() {
        if( mFilePathCallback == null ) return;
        // A null result tells WebView the chooser was cancelled, so the page can open it again.
        mFilePathCallback.onReceiveValue( null );
        mFilePathCallback = null;
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );

        // When the bridge is injected, new params go to the running page as a message call, null
        // when blank, rather than reloading and losing page state.
        if(mH5Interface.isInjection())
        {
            String params = (intent == null || intent.getExtras() == null) ? null : intent.getStringExtra("params");

            mH5Interface.call_H5_Json("message", StringUtils.isBlank(params) ? null : params);
        }
        else{
            loadPage( intent );
        }
    }

    @Override
    public void onBackPressed() {
        // While injected, the page decides what Back does; BaseActivity's isSupportClose check
        // applies only when no history is left.
        if (mH5Interface != null && mH5Interface.isInjection()) {
            mH5Interface.call_H5("back", null);
        }
        else {
            if (vWeb.canGoBack()) {
                vWeb.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers and scripts run only while the screen is in the foreground.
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
        // The WebView is destroyed before super.onDestroy, while the activity is still alive.
        vWeb.destroy();
        super.onDestroy();
    }
}
