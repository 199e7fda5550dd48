package cn.zalronor.fl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import cn.zalronor.fl.h5.H5Interface;

import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the H5 page's part for a bridged screen through its WebView's shadow.
 */
class Page {

    final WebView web;
    final ShadowWebView shadow;

    Page(Activity activity) {
        web = activity.findViewById(R.id.Web);
        shadow = shadowOf(web);
    }

    /** The page finished loading and answers the app's h5('init', ...) with the given value. */
    void load(String initAnswer) {
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(initAnswer);
    }

    /** window.h5_android.call(method, json); the app handles it on the main looper. */
    void call(String method, String json) {
        ((H5Interface) shadow.getJavascriptInterface("h5_android")).call(method, json);
        System.gc();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastScript() {
        return shadow.getLastEvaluatedJavascript();
    }
}
