/*
 * Shows short toasts from text or from a string resource, using the application context held by
 * DataTransfer so callers need no Context of their own.
 */
package cn.zalronor.fl.util;

import android.widget.Toast;

import androidx.annotation.StringRes;

import cn.zalronor.fl.common.DataTransfer;

public class ToastUtil {

    public static void showToast(CharSequence content) {
        Toast.makeText(DataTransfer.data().getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(@StringRes int resId) {
        Toast.makeText(DataTransfer.data().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
