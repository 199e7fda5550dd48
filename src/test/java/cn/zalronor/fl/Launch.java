package cn.zalronor.fl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: the manifest's Application, then its
 * MAIN/LAUNCHER activity, with the optional -Dparams=JSON as its params; prints what the screen
 * shows. Not part of the test suite: the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String params = System.getProperty("params");
        if (params != null && !params.isEmpty()) intent.putExtra("params", params);
        String name = intent.getComponent().getClassName();
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        WebView web = activity.findViewById(R.id.Web);
        boolean mask = activity.findViewById(R.id.MaskLayout).getVisibility() == View.VISIBLE;
        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity: " + name);
        System.out.println("loaded: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("mask: " + (mask ? "shown" : "hidden"));
    }
}
