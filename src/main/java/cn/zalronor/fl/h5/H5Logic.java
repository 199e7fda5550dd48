/*
 * Carries out the native side of page requests and pushes settings to the page. H5Interface calls
 * init once the page confirms injection, and init sends the status bar height and push
 * registration ID through config. handler dispatches on the method name to exit the app, place a
 * call, scan a QR code, check for an update or run a face liveness check. Scan and face results go
 * back to the page through call_H5 under the same method name.
 */
package cn.zalronor.fl.h5;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;
import cn.jpush.android.api.JPushInterface;
import cn.zalronor.fl.MyApp;
import cn.zalronor.fl.module.MyQrManager;
import cn.zalronor.fl.module.SilentLivenessManager;
import cn.zalronor.fl.util.IntentUtils;
import cn.zalronor.fl.util.ScreenUtil;
import cn.zalronor.fl.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class H5Logic {

    private static final String TAG = "H5Logic";

    private Activity mActivity;
    private WebView vWeb;
    private H5Interface mH5Interface;

    public H5Logic(Activity activity, WebView webView, H5Interface h5Interface) {
        mActivity = activity;
        vWeb = webView;
        mH5Interface = h5Interface;
    }

    /**
     * 初始化操作 & 设置一些配置
     */
    public void init() {
        Map<String, Object> params = new HashMap<>();
        params.put("statusBarHeight", ScreenUtil.px2dip(ScreenUtil.statusBarHeight));
        params.put("pushRegistrationId", JPushInterface.getRegistrationID(vWeb.getContext()));
        // Both values travel to the page in a single "config" call.
        config(params);
    }


    /**
     * 事件总处理方法
     */
    public void handler(String method, Map<String, Object> params) {
        // Unknown method names are ignored and get no reply. Values in params come from the page's
        // JSON, so strings are cast directly and numbers would arrive as Double.
        if ("exitApp".equals(method)) {
            MyApp.getStack().finishAllActivity();
        } else if ("customerService".equals(method)) {
            // phone must be a JSON string in the request; it is cast to String as is.
            IntentUtils.call(mActivity, (String) params.get("phone"));
        } else if ("codeScan".equals(method)) {
            MyQrManager.startScan(mActivity, new QrManager.OnScanResultCallback() {
                @Override
                public void onScanSuccess(ScanResult result) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("result", result.getContent());
                    mH5Interface.call_H5("codeScan", params);
                }
            });
        } else if ("checkAppVersions".equals(method)) {
            Object androidVersion = params.get("androidVersion");
            Object androidDownloadUrl = params.get("androidDownloadUrl");
            // Both fields must be present. The dialog appears only when isUpdate judges the
            // installed version name against androidVersion; otherwise nothing is shown and
            // nothing is sent back.
            if (null != androidVersion && androidDownloadUrl != null) {
                if (SystemUtils.isUpdate(SystemUtils.getVersionName(mActivity), (String) androidVersion)) {
                    String url = (String) androidDownloadUrl;
                    showDialog_Update(url);
                }
            }
        } else if ("faceAuth".equals(method)) {
            // 40 is passed as is to the liveness manager, and whatever it reports comes back to
            // the page as code, msg and data under "faceAuth".
            SilentLivenessManager.getInstance().start(mActivity, 40, new SilentLivenessManager.OnResultCallback() {
                @Override
                public void callback(int code, String msg, String data) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("code", code);
                    hashMap.put("msg", msg);
                    hashMap.put("data", data);
                    mH5Interface.call_H5("faceAuth", hashMap);
                }
            });
        }
    }

    private void showDialog_Update(String url) {
        // Cancelling and the negative button do nothing; only the positive button opens the
        // download address through IntentUtils.openUrl.
        new AlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("发现新版本，是否更新？")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentUtils.openUrl(mActivity, url);
                    }
                })
                .show();
    }

    public void config(Map<String, Object> params) {
        // Sends settings to the page as a "config" call; init uses it right after injection.
        mH5Interface.call_H5("config", params);
    }

    public void toast(Map<String, Object> params) {
        mH5Interface.call_H5("toast", params);
    }

    public void toast(String text) {
        // Wraps the text as {"message": text} and asks the page to show it through a "toast" call.
        Map<String, Object> params = new HashMap<>();
        params.put("message", text);
        toast(params);
    }

}
