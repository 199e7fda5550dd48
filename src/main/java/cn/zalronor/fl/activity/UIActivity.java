/*
 * Gives UI activities shared helpers: one lazily created progress dialog, toast shortcuts, trimmed
 * EditText text and bulk visibility changes. The dialog lives in a single field:
 * showProgressDialog creates it on demand, closeProgressDialog dismisses it and drops it, and
 * onDestroy closes it so it does not outlive the activity.
 */
package cn.zalronor.fl.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.StringRes;

import cn.zalronor.fl.util.ToastUtil;

/**
 * 适用与仅含 UI 的 Activity
 * 封装了一些有用的函数
 */
public abstract class UIActivity extends BaseActivity {

    ProgressDialog progressDialog;

    /** Shows a progress dialog with the default message. */
    public void showProgressDialog() {
        showProgressDialog(null);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, null);
    }

    public void showProgressDialog(String message, DialogInterface.OnCancelListener listener) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // A call while the dialog is already showing changes nothing, so the earlier message and
        // cancel listener stay in place. A null or empty message falls back to the default loading
        // text.
        if (null != progressDialog && progressDialog.isShowing()) return;
        if (TextUtils.isEmpty(message)) {
            progressDialog.setMessage("正在加载中...");
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.setOnCancelListener(listener);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Dropping the reference makes the next show build a new dialog. If the dialog is not
            // showing, the field is kept.
            progressDialog = null;
        }
    }

    public void showToast(CharSequence content) {
        ToastUtil.showToast(content);
    }

    public void showToast(@StringRes int resId) {
        ToastUtil.showToast(resId);
    }


    public String getEditContent(EditText editText) {
        // Leading and trailing whitespace is removed, so "  ab " gives "ab".
        return editText.getText().toString().trim();
    }


    public void setVisibility(int visibility, View... views) {
        // A null or empty array does nothing, and null entries are skipped, so views that may be
        // absent can be passed together.
        if (null != views && 0 != views.length) {
            for (View view: views) {
                if (null != view) view.setVisibility(visibility);
            }
        }
    }


    @Override
    protected void onDestroy() {
        closeProgressDialog();
        super.onDestroy();
    }


    @Override
    public UIActivity getThis() {
        return this;
    }

}
