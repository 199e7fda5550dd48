/*
 * Two-way bridge between a web page and native code. The page calls call(method, json) through the
 * JavaScript interface; the request is queued to the main thread, its JSON is parsed into a map,
 * and the map is passed to H5Logic.handler. Native code calls the page's global h5(method, json)
 * through call_H5 or call_H5_Json. After a page load, onPageFinished sends "init" until the page
 * answers 1, which sets mInjection, runs H5Logic.init and hides the optional mask. onReceivedError
 * clears the flag and shows the mask with its reload button.
 */
package cn.zalronor.fl.h5;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zalronor.fl.R;
import cn.zalronor.fl.util.ToastUtil;
import cn.zalronor.fl.util.WeakHandler;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class H5Interface {

    private static final String TAG = "H5Interface";

    private static final int MSG_CALL = 1;

    private H5Logic mH5Logic;

    private ViewGroup vMaskLayout;
    private TextView vReload;

    /**
     * maskLayout may be null, leaving no overlay and no reload button. When it is given, it must
     * contain a view with id Reload.
     */
    public H5Interface(Activity activity, WebView webView, ViewGroup maskLayout) {
        mActivity = activity;
        vWeb = webView;
        vMaskLayout = maskLayout;
        if (null != vMaskLayout) {
            vReload = vMaskLayout.findViewById(R.id.Reload);
            vReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides itself, but the mask stays until a later successful init
                    // hides it or a new error shows the button again.
                    v.setVisibility(View.GONE);
                    vWeb.reload();
                }
            });
        }

        mGson = new Gson();
        mH5Logic = new H5Logic(activity, webView, this);
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // 只处理主框架的加载错误
        if (!request.isForMainFrame()) return;

        // The error description is read only from API 23, so older devices get no toast, only the
        // mask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ("net::ERR_INTERNET_DISCONNECTED".contentEquals(error.getDescription())) {
                ToastUtil.showToast("网络连接已断开");
            } else {
                ToastUtil.showToast("连接失败");
            }
        }

        // Clearing the flag makes the next onPageFinished repeat the init handshake and hands back
        // presses back to the activity.
        if (mInjection) mInjection = false;
        showMaskLayout();
    }

    public void onPageFinished(WebView view, String url) {
        // Once the page is injected, later page finishes send nothing; the flag is cleared only by
        // onReceivedError.
        if (mInjection) return;

        // 通知 h5 初始化，h5 返回 "1" 后视为注入成功
        Map<String, Object> params = new HashMap<>();
        params.put("systemVersion", "android " + Build.VERSION.SDK_INT);
        call_H5("init", params);
    }

    private Activity mActivity;
    private WebView vWeb;
    private Gson mGson;

    private void showMaskLayout(boolean show) {
        if (null == vMaskLayout) return;
        if (show) {
            vMaskLayout.setVisibility(View.VISIBLE);
            vReload.setVisibility(View.VISIBLE);
        } else {
            vMaskLayout.setVisibility(View.GONE);
        }

    }
    private void showMaskLayout() {
        // The mask is shown while the page is not injected and hidden once it is.
        showMaskLayout(!mInjection);
    }


    private boolean mInjection = false; // js 注入成功标志

    /**
     * This runs on a WebView background thread. It only queues the request to the main looper and
     * returns true at once, before the request is handled.
     */
    @JavascriptInterface
    public boolean call(String method, String data) {
        Message message = new Message();
        message.what = MSG_CALL;
        message.obj = new Call(method, data);
        mThreadHandler.sendMessage(message);
        return true;
    }


    /** 在主线程处理 h5 的调用 */
    private WeakHandler mThreadHandler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "" + msg.what);
            switch (msg.what) {
                case MSG_CALL:
                    Call call = (Call) msg.obj;
                    String method = call.method;
                    String data = call.data;
                    Log.d(TAG, String.format("call - %s: %s", method, data));

                    Map<String, Object> params = new HashMap<>();
                    try {
                        // Gson parses into a raw HashMap, so JSON numbers come back as Double:
                        // {"n":1} gives n = 1.0. On a parse error the empty map is kept.
                        params = mGson.fromJson(data, HashMap.class);
                    } catch (Exception e) {
                        // 解析失败时使用空参数
                    }
                    mH5Logic.handler(method, params);
                    break;
            }
            return false;
        }
    });

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Uri uri = Uri.parse(message);

        if (!"js".equals(uri.getScheme())) {
            return false;
        }
        String url2 = uri.getAuthority();
        Set<String> set = uri.getQueryParameterNames();
        for (String key : set) {
            Log.d(TAG, "onJsPrompt | " + key + " : " + uri.getQueryParameter(key));
        }
        result.confirm("onJsPrompt: " + url2);

        test();

        return true;
    }


    public void call_H5(final String method, Map<String, Object> params) {
        // A null map is sent as an empty object, {}.
        if (null == params) params = new HashMap<String, Object>();
        String data = mGson.toJson(params);
        call_H5_Json(method, data);
    }


    public void call_H5_Json(final String method, String data) {
        data = TextUtils.isEmpty(data) ? "{}" : data;
        // 转义后放入单引号字符串
        data = data.replace("\\", "\\\\").replace("'", "\\'");
        vWeb.evaluateJavascript(String.format("javascript:h5('%s','%s')", method, data), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // evaluateJavascript hands the result back JSON-encoded, so this matches when h5
                // returns the number 1; a string "1" would arrive wrapped in quotes. Replies to
                // every other call are ignored.
                if ("init".equals(method) && "1".equals(value)) {
                    mInjection = true;
                    mH5Logic.init();
                    showMaskLayout();
                    return;
                }
            }
        });
    }

    /**
     * Carries one page request from the JavaScript thread to the main-thread handler.
     */
    static class Call {
        String method;
        String data;

        public Call(String method, String data) {
            this.method = method;
            this.data = data;
        }
    }


    private void receive(String data) {
        JsonReader reader = new JsonReader(new StringReader(data));
        reader.setLenient(true);
        try {
            JsonToken token;
            if (reader.peek() != JsonToken.NULL) {
                token = reader.peek();
                if (token == JsonToken.STRING) {
                    reader.nextString();
                }
            }
        } catch (IOException e) {
            Log.e("TAG", "MainActivity: IOException", e);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) { }
        }
    }


    private void test() {
        call("test", "aaa");
    }

    /**
     * True only between a successful init reply and the next main-frame load error.
     */
    public boolean isInjection() {
        return mInjection;
    }
}
