/*
 * Retrofit callback that sorts every outcome into baseSuccess or baseError with a message and
 * code. onResponse checks the HTTP status first: 702 only closes the dialog, 401 reports an
 * expired login and tells DataTransfer, and 703 reports a failure. Any other status passes a
 * non-null body to isDataOk, which applies the same checks to the code inside the body. onFailure
 * reports -1 when there is no network and -2 otherwise. Every entry point returns early when the
 * context is missing or is a destroyed BaseActivity.
 */
package cn.zalronor.fl.network;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.zalronor.fl.activity.BaseActivity;
import cn.zalronor.fl.activity.UIActivity;
import cn.zalronor.fl.common.DataTransfer;
import cn.zalronor.fl.common.LogicHelper;
import cn.zalronor.fl.network.bean.BaseBean;

import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T extends BaseBean> implements Callback<T> {

    // token 失效
    public static int CODE_TOKEN_INVALID = 401;

    // 请求重试
    public static final int CODE_RECALL = 701;

    // 不做网络错误提示
    public static final int CODE_SILENCE = 702;

    // 无论使用什么的状态都会使请求失败
    public static final int CODE_FAILED = 703;

    /**
     * When true, a null context is accepted and the dialog is never closed by closeDialog.
     */
    public boolean mContextNullable = false;
    protected Context mContext;

    public BaseCallback(Context context) {
        mContext = context;
    }

    public BaseCallback(boolean mContextNullable) {
        this.mContextNullable = mContextNullable;
    }

    /**
     * 返回失败
     *
     * @param call
     * @param t
     * @param code
     */
    public abstract void baseError(Call<T> call, Throwable t, int code);

    /**
     * 返回成功
     *
     * @param call
     * @param response
     * @param t
     */
    public abstract void baseSuccess(Call<T> call, Response<T> response, @NonNull T t);

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        if (isDestroyed()) return;
        final int code = response.code();
        // No success or error hook runs for this status, so AppCallback's onAfter is not called
        // either.
        if (code == CODE_SILENCE) {
            closeDialog();
        } else if (code == CODE_TOKEN_INVALID) {
            baseError(call, new Throwable("登录信息已失效，请重新登录!"), code);
            // The error is delivered before DataTransfer handles the invalid token.
            DataTransfer.data().onTokenInvalid(mContext);
        } else if (code == CODE_FAILED) {
            baseError(call, new Throwable("请求失败"), response.code());
        } else {
            T t = response.body();
            // Retrofit gives a null body for non-2xx responses, so a 404 ends here as "请求出错" with
            // code 404.
            if (t != null) {
                isDataOk(call, response, t);
            } else {
                baseError(call, new Throwable("请求出错"), response.code());
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        if (isDestroyed()) return;
        // Any exception from logging is swallowed so that the error is still passed on to
        // baseError.
        try {
            Logger.e(t.getMessage());
        } catch (Exception ignored) {
        }

        if (!LogicHelper.isConnectedNetwork()) {//判断是否有网络
            baseError(call, new Throwable("当前网络不可用，请检查网络"), -1);
        } else {
            baseError(call, new Throwable("请求失败"), -2);
        }
    }

    public void isDataOk(Call<T> call, Response<T> response, @NonNull T t) {
        // set() runs before the code and success flag are read from the body.
        t.set();
        int code = t.getCode();
        if (t.isSuccess()) {
            baseSuccess(call, response, t);
        } else if (t.getCode() == CODE_TOKEN_INVALID) {
            baseError(call, new Throwable("登录信息已失效，请重新登录!"), code);
            DataTransfer.data().onTokenInvalid(mContext);
        } else if (t.getCode() == CODE_RECALL) {
            baseError(call, new Throwable("请求失败，请重试"), code);
        } else if (!LogicHelper.isConnectedNetwork()) {
            baseError(call, new Throwable("当前网络不可用，请检查网络"), -1);
        } else {
            baseError(call, new Throwable(t.getMessage()), code);
        }
    }

    /**
     * Private, so a subclass's isDestroyed does not replace this check; both checks apply in
     * AppCallback.
     */
    private boolean isDestroyed() {
        if (mContext == null && !mContextNullable) // 当前不设置可以为空 , 同时网络发送为空
            return true;
        if (mContext instanceof BaseActivity)
            return ((BaseActivity) mContext).isDestroyed();
        return false;
    }

    protected void closeDialog() {
        // Only a UIActivity context has its progress dialog closed; other contexts are left as
        // they are.
        if (!mContextNullable && mContext != null) {
            if (mContext instanceof UIActivity) {
                ((UIActivity) mContext).closeProgressDialog();
            }
        }
    }
}
