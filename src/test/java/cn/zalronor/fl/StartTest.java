/*
 * Builds the app's launcher screen the way Android would and checks which page its WebView loads,
 * with and without a params extra.
 */
package cn.zalronor.fl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import cn.zalronor.fl.activity.H5Activity;
import cn.zalronor.fl.common.DataTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String loadedUrl(Intent intent) {
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.Web)).getLastLoadedUrl();
    }

    @Test
    public void appStartsTheLauncherOnTheHomePage() {
        Application app = RuntimeEnvironment.getApplication();
        // DataTransfer.data() holds the running application instance.
        assertSame(app, DataTransfer.data());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(H5Activity.class.getName(), launch.getComponent().getClassName());
        // With no params extra, the home URL loads with no query.
        assertEquals("https://h5.example/app/#/index/home", loadedUrl(launch));

        // A params extra is wrapped as {"message": ...} and appended to the home URL as the params
        // query.
        launch.putExtra("params", "{\"id\":1}");
        assertEquals("https://h5.example/app/#/index/home?params={\"message\":{\"id\":1}}", loadedUrl(launch));
    }
}
