/*
 * Adapts BaseCallback's low-level hooks into onSuccess and onError for screen code, and calls
 * onAfter once either path finishes. It keeps the latest Call and Response so subclasses can read
 * them through the getters. On a failed body or a transport error, the progress dialog is closed
 * before onError unless the two-argument constructor was given false.
 */
package cn.zalronor.fl.network;

import android.content.Context;

import cn.zalronor.fl.network.bean.BaseBean;

import retrofit2.Call;
import retrofit2.Response;

public abstract class AppCallback<T extends BaseBean> extends BaseCallback<T> {
    private Call<T> mCall;
    private Response<T> mResponse;

    // 提示框关闭
    private boolean mIsClose = true;

    public AppCallback(Context context) {
        super(context);
    }

    /**
     * 构建函数
     *
     * @param context
     * @param isClose true 关闭对话框 , false 不关闭对话框
     */
    public AppCallback(Context context, boolean isClose) {
        super(context);
        mIsClose = isClose;
    }


    public AppCallback(boolean mContextNullable) {
        super(mContextNullable);
    }

    /**
     * 返回成功
     *
     * @param t
     */
    public abstract void onSuccess(T t);

    /**
     * 返回失败
     *
     * @param msg
     * @param code
     */
    public abstract void onError(String msg, int code);

    /**
     * Empty by default; runs after onSuccess or onError, so subclasses can put shared cleanup
     * here.
     */
    public void onAfter() {
    }

    public Context getContext() {
        return mContext;
    }

    public Call<T> getCall() {
        return mCall;
    }

    public Response<T> getResponse() {
        return mResponse;
    }

    @Override
    public void baseSuccess(Call<T> call, Response<T> response, T t) {
        this.mCall = call;
        this.mResponse = response;
        // This public isDestroyed is not the private one in BaseCallback; it returns false unless
        // a subclass overrides it, in which case callbacks stop here.
        if (isDestroyed()) return;
        if (t.isSuccess()) {
            onSuccess(t);
        } else {
            // The dialog is closed only on failure; on success closing it is left to onSuccess.
            if (mIsClose) closeDialog();
            onError(t.getMessage(), t.getCode());
        }
        onAfter();
    }

    @Override
    public void baseError(Call<T> call, Throwable t, int code) {
        this.mCall = call;
        // mResponse is not updated on the error path, so getResponse still returns the response
        // from any earlier success.
        if (isDestroyed()) return;
        if (mIsClose) closeDialog();
        onError(t.getMessage(), code);
        onAfter();
    }

    public boolean isDestroyed() {
        return false;
    }
}
