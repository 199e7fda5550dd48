/*
 * Stand-in for SenseTime's silent liveness screen (a camera device; no registry serves its SDK).
 * It opens no camera: the device's part is played by calling the static callback. Leaving the
 * screen reports a cancel.
 */
package com.sensetime.liveness.silent;

import android.app.Activity;
import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

public class SilentLivenessActivity extends Activity {

    public static Callback callback;

    @Override
    public void onBackPressed() {
        if (callback != null) callback.onCancel();
        super.onBackPressed();
    }

    public interface Callback {
        void onError(ResultCode resultCode);

        void onDetectOver(ResultCode resultCode, byte[] bytes, Rect rect);

        void onFail();

        void onCancel();
    }
}
