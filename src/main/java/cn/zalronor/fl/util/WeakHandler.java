package cn.zalronor.fl.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler whose queued messages hold their callback only weakly, so a pending message does not
 * keep a closed screen alive. The WeakHandler itself holds the callback strongly: it stays
 * reachable for as long as its owner keeps the WeakHandler.
 */
public class WeakHandler {

    private final Handler.Callback mCallback;
    private final Handler mHandler;

    public WeakHandler(Looper looper, Handler.Callback callback) {
        mCallback = callback;
        mHandler = new Handler(looper, new WeakCallback(callback));
    }

    public final boolean sendMessage(Message msg) {
        return mHandler.sendMessage(msg);
    }

    private static class WeakCallback implements Handler.Callback {

        private final WeakReference<Handler.Callback> mReference;

        WeakCallback(Handler.Callback callback) {
            mReference = new WeakReference<>(callback);
        }

        @Override
        public boolean handleMessage(Message msg) {
            Handler.Callback callback = mReference.get();
            return callback != null && callback.handleMessage(msg);
        }
    }
}
