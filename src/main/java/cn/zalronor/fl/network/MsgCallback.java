/*
 * AppCallback variant whose onError shows the error message as a toast, so subclasses only need
 * onSuccess; each constructor passes its arguments straight to AppCallback.
 */
package cn.zalronor.fl.network;

import android.content.Context;

import cn.zalronor.fl.network.bean.BaseBean;
import cn.zalronor.fl.util.ToastUtil;

public abstract class MsgCallback<T extends BaseBean> extends AppCallback<T> {
    public MsgCallback(Context context) {
        super(context);
    }

    public MsgCallback(boolean mContextNullable) {
        super(mContextNullable);
    }

    public MsgCallback(Context context, boolean isClose) {
        super(context, isClose);
    }

    @Override
    public void onError(String msg, int code) {
        // Every failure, including network loss and expired login, is shown to the user in this
        // one way.
        ToastUtil.showToast(msg);
    }
}
