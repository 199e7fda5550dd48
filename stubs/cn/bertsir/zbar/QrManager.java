/*
 * Stand-in for the zbar scanner library's QrManager (a camera device; no registry serves the
 * library). It opens no camera: it keeps the started scan's callback, so that the device's part,
 * a scanned content, can be delivered to getResultCallback().
 */
package cn.bertsir.zbar;

import android.app.Activity;

import cn.bertsir.zbar.Qr.ScanResult;

public class QrManager {

    private static final QrManager INSTANCE = new QrManager();

    private OnScanResultCallback mResultCallback;

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig config) {
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    public OnScanResultCallback getResultCallback() {
        return mResultCallback;
    }

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);
    }
}
