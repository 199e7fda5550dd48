/*
 * Sets itself up in onCreate as the app-wide IData that DataTransfer hands out, and registers one
 * ActivityStack that adds each activity when it is created and drops it when it is destroyed, so
 * finishAllActivity can close every open screen. The login token lives in the private preferences
 * file named by PREFS under KEY_TOKEN: getToken reads it and onTokenInvalid deletes it. One Gson
 * instance is shared by every getGson caller, while getApiLogic builds a fresh ApiLogic on each
 * call.
 */
package cn.zalronor.fl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatDelegate;

import cn.zalronor.fl.common.Config;
import cn.zalronor.fl.common.DataTransfer;
import cn.zalronor.fl.common.IData;
import cn.zalronor.fl.network.ApiLogic;
import cn.zalronor.fl.network.util.IApiLogic;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application: the app-wide IData behind DataTransfer, and the stack of open activities.
 */
public class MyApp extends Application implements IData {

    /**
     * getToken and onTokenInvalid must use the same file and key; changing either one strands a
     * token that is already stored.
     */
    private static final String PREFS = "app";
    private static final String KEY_TOKEN = "token";

    /**
     * Static, so getStack works without the Application instance; it only sees activities created
     * after onCreate registers it.
     */
    private static final ActivityStack sStack = new ActivityStack();

    private final Gson mGson = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();
        // Done first because LogicHelper and ToastUtil get their context through
        // DataTransfer.data(), so they rely on this having run.
        DataTransfer.setData(this);
        registerActivityLifecycleCallbacks(sStack);
    }

    public static ActivityStack getStack() {
        return sStack;
    }

    @Override
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public boolean isTesting() {
        return false;
    }

    @Override
    public String getToken() {
        // Returns null when no token has been stored, or after onTokenInvalid removed it.
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_TOKEN, null);
    }

    @Override
    public void onTokenInvalid(Context context) {
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a getToken right after this already sees null.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
    }

    @Override
    public Gson getGson() {
        return mGson;
    }

    @Override
    public IApiLogic getApiLogic(Class clazz) {
        // Not cached, so a caller that registers and unregisters must keep the instance it got.
        return new ApiLogic(clazz);
    }

    @Override
    public String convertImageUrl(String url) {
        return url;
    }

    @Override
    public int getImageMaxSize() {
        return 0;
    }

    @Override
    public int getImageCropMaxSize() {
        return 0;
    }

    @Override
    public String getExternalPathImages() {
        return Config.EXTERNAL_PATH_MEDIA;
    }

    @Override
    public int getImgPlaceHolder() {
        return 0;
    }

    @Override
    public int getImgAvatarDefault() {
        return 0;
    }

    @Override
    public String getMobileServer() {
        return Config.MOBILE_SERVER;
    }

    @Override
    public LayoutInflater.Factory2 getLayoutInflaterFactory(AppCompatDelegate delegate) {
        return null;
    }

    /**
     * The activities that are open, kept by their lifecycle callbacks.
     */
    public static class ActivityStack implements ActivityLifecycleCallbacks {

        private final List<Activity> mActivities = new ArrayList<>();

        public void finishAllActivity() {
            // Iterates a copy because finishing leads to onActivityDestroyed removing entries from
            // the live list; the list empties as each activity is destroyed.
            for (Activity activity : new ArrayList<>(mActivities)) {
                activity.finish();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
