package cn.zalronor.fl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import androidx.appcompat.app.AlertDialog;

import cn.zalronor.fl.activity.H5Activity;
import cn.zalronor.fl.activity.WebActivity;
import cn.zalronor.fl.h5.H5Interface;
import cn.zalronor.fl.util.SystemUtils;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<H5Activity> controller = Robolectric.buildActivity(H5Activity.class).setup();
    private final H5Activity activity = controller.get();
    private final Page page = new Page(activity);

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A bare WebResourceRequest for the client callbacks; only the URL and whether it is the main
     * frame vary between uses.
     */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void handshakeInjectsTheBridgeOnlyWhenThePageAnswersOne() {
        page.shadow.getWebViewClient().onPageFinished(page.web, page.shadow.getLastLoadedUrl());
        // The first script after the page finishes loading is init, carrying the system version.
        assertEquals("javascript:h5('init','{\"systemVersion\":\"android 35\"}')", page.lastScript());

        // The page's answer to init decides the outcome: 0 leaves the h5_android bridge not
        // injected.
        page.shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertFalse(((H5Interface) page.shadow.getJavascriptInterface("h5_android")).isInjection());

        // An answer of 1 brings the config script; the pattern accepts both key orders and any
        // number for statusBarHeight.
        page.shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertTrue(page.lastScript(), page.lastScript().matches(
                "javascript:h5\\('config','\\{\"(statusBarHeight\":\\d+,\"pushRegistrationId\":\"\"|pushRegistrationId\":\"\",\"statusBarHeight\":\\d+)}'\\)"));
        // The loading mask is hidden once the handshake has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.MaskLayout).getVisibility());
    }

    @Test
    public void mainFrameErrorShowsTheMaskAndReloadReloads() {
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        };
        // An error on a request that is not the main frame, such as an image, leaves the mask
        // hidden.
        page.shadow.getWebViewClient().onReceivedError(page.web, request("https://x/a.png", false), error);
        assertEquals(View.GONE, activity.findViewById(R.id.MaskLayout).getVisibility());

        page.shadow.getWebViewClient().onReceivedError(page.web, request("https://h5.example/app/", true), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // Main-frame errors toast by cause: the same code -2 gives one text for an unresolved name
        // and another for a lost connection, so the text follows the description.
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());

        page.shadow.getWebViewClient().onReceivedError(page.web, request("https://h5.example/app/", true), error);
        assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MaskLayout).getVisibility());
        View reload = activity.findViewById(R.id.Reload);
        assertEquals(View.VISIBLE, reload.getVisibility());

        reload.performClick();
        // Clicking reload hides the button and reloads the web view once.
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(1, page.shadow.getReloadInvocations());
    }

    @Test
    public void newParamsReachTheRunningScreen() throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        // singleTask makes a second start reuse this instance, and controller.newIntent delivers
        // that start here.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        H5Activity.start(activity, "{\"a\":1}");
        controller.newIntent(nextStarted());
        // Before the page has loaded, the params go into the URL hash as message.
        assertEquals("https://h5.example/app/#/index/home?params={\"message\":{\"a\":1}}", page.shadow.getLastLoadedUrl());

        page.load("1");
        H5Activity.start(activity, "{\"b\":2}");
        controller.newIntent(nextStarted());
        // After page.load, the same kind of start is pushed into the running page as a message
        // script instead of a reload.
        assertEquals("javascript:h5('message','{\"b\":2}')", page.lastScript());
    }

    @Test
    public void backGoesToThePageThenHistoryThenCloses() {
        page.shadow.setCanGoBack(true);
        // Back goes through the web history first, then finishes the activity when there is none.
        activity.onBackPressed();
        assertEquals(1, page.shadow.getGoBackInvocations());

        page.shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        page.load("1");
        activity.onBackPressed();
        // Once page.load has run, back is handed to the page as a back call.
        assertEquals("javascript:h5('back','{}')", page.lastScript());
    }

    @Test
    public void exitAppFinishesEveryOpenActivity() {
        WebActivity other = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", "https://h5.example/other")).setup().get();
        page.call("exitApp", "{}");
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void customerServiceAndTelLinksOpenTheDialerOtherSitesTheBrowser() {
        page.call("customerService", "{\"phone\":\"10086\"}");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // tel: links are taken over and opened in the dialer.
        assertTrue(page.shadow.getWebViewClient().shouldOverrideUrlLoading(page.web, request("tel:95555", true)));
        assertEquals("tel:95555", nextStarted().getDataString());

        // Links on the page's own host stay in the web view; those on another host are taken over
        // and opened with ACTION_VIEW.
        assertFalse(page.shadow.getWebViewClient().shouldOverrideUrlLoading(page.web, request("https://h5.example/app/#/order", true)));
        assertTrue(page.shadow.getWebViewClient().shouldOverrideUrlLoading(page.web, request("https://other.example/pay", true)));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/pay", view.getDataString());
    }

    @Test
    public void checkAppVersionsOffersOnlyAVersionNewerThanTheInstalledOne() {
        // Sets the installed versionName the activity compares against; an offered version equal
        // to it shows no dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
        page.call("checkAppVersions", "{\"androidVersion\":\"1.2.0\",\"androidDownloadUrl\":\"https://h5.example/app.apk\"}");
        assertNull(ShadowDialog.getLatestDialog());

        page.call("checkAppVersions", "{\"androidVersion\":\"1.3.0\",\"androidDownloadUrl\":\"https://h5.example/app.apk\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button click is posted, so the looper is idled before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.example/app.apk", view.getDataString());
    }

    @Test
    public void jsPromptIsConfirmed() {
        final boolean[] confirmed = {false};
        // The receiver records the result it gets, which is true once the prompt is confirmed.
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = r.getResult());
        assertTrue(page.shadow.getWebChromeClient().onJsPrompt(page.web, "", "js://demo?arg=1", "", result));
        assertTrue(confirmed[0]);

        assertFalse(page.shadow.getWebChromeClient().onJsPrompt(page.web, "", "plain text", "", ShadowJsPromptResult.newInstance()));
    }

    @Test
    public void versionsCompareAsNumbersPartByPart() {
        // 1.9.0 against 1.10.0: the first parts match, then 10 beats 9 as a number, although "10"
        // sorts before "9" as text.
        assertTrue(SystemUtils.isUpdate("1.9.0", "1.10.0"));
        assertTrue(SystemUtils.isUpdate("1.1.0", "1.1.1"));
        assertFalse(SystemUtils.isUpdate("1.10.0", "1.9.9"));
        // 1.1 is padded to 1.1.0, so the versions are equal and this is not an update.
        assertFalse(SystemUtils.isUpdate("1.1.0", "1.1"));
    }
}
