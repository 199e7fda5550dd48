/*
 * AppCallback variant whose onError does nothing, so failures produce no message while AppCallback
 * still closes the dialog and calls onAfter.
 */
package cn.zalronor.fl.network;

import android.content.Context;

import cn.zalronor.fl.network.bean.BaseBean;

/**
 * 请求失败的时候不做提示操作
 */
public abstract class SilenceCallback<T extends BaseBean> extends AppCallback<T> {

    public SilenceCallback(Context context) {
        super(context);
    }

    public SilenceCallback(boolean mContextNullable) {
        super(mContextNullable);
    }


    @Override
    public void onError(String msg, int code) {
    }

}
