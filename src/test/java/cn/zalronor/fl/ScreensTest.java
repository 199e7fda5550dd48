/*
 * Checks the screen base classes under Robolectric: WebActivity opening a URL in a bridged
 * WebView, BaseActivity's start, stop tracking, back handling and typed extras, and the dialog,
 * toast and view helpers. PinnedActivity refuses to close on back, so tests can start screens from
 * it and see back leave it open. Page plays the bridged web page through the WebView's shadow.
 */
package cn.zalronor.fl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalronor.fl.activity.BaseActivity;
import cn.zalronor.fl.activity.H5Activity;
import cn.zalronor.fl.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** A screen that keeps itself open on back. */
    public static class PinnedActivity extends BaseActivity {
        @Override
        public boolean isSupportClose() {
            return false;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the full create-start-resume cycle, so the WebView has loaded the intent's url before
     * the test looks.
     */
    private WebActivity web(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void webActivityOpensTheUrlInABridgedScreen() throws Exception {
        // Throws if WebActivity is not declared in the manifest, so a missing entry fails the test
        // first.
        app.getPackageManager().getActivityInfo(new ComponentName(app, WebActivity.class), 0);
        PinnedActivity from = Robolectric.buildActivity(PinnedActivity.class).setup().get();
        // start only records an intent on the shadow; the test builds the screen from that intent
        // to check what it carries.
        WebActivity.start(from, "https://h5.example/help");
        WebActivity activity = web(shadowOf(from).getNextStartedActivity());
        Page page = new Page(activity);
        assertEquals("https://h5.example/help", page.shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.web.getSettings().getMixedContentMode());

        // A load progress of 60 shows as the text "60" in the Msg view.
        page.shadow.getWebChromeClient().onProgressChanged(page.web, 60);
        assertEquals("60", ((TextView) activity.findViewById(R.id.Msg)).getText().toString());

        // The page answers the app's init probe with "1"; after that, the last script the app ran
        // is an h5('config', ...) call.
        page.load("1");
        assertTrue(page.lastScript().startsWith("javascript:h5('config',"));
        // A customerService call with a phone number starts a tel: intent from the application.
        page.call("customerService", "{\"phone\":\"10086\"}");
        assertEquals("tel:10086", shadowOf(app).getNextStartedActivity().getDataString());

        // Once the page is loaded, back is forwarded to it as h5('back','{}') and the screen stays
        // open with its mask hidden.
        activity.onBackPressed();
        assertEquals("javascript:h5('back','{}')", page.lastScript());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.MaskLayout).getVisibility());

        // Returning true keeps the WebView from loading the other host itself; the app starts a
        // view intent for it instead.
        assertTrue(page.shadow.getWebViewClient().shouldOverrideUrlLoading(page.web, H5ActivityTest.request("https://other.example/", true)));
        assertEquals("https://other.example/", shadowOf(app).getNextStartedActivity().getDataString());

        // When the page has not finished loading, back finishes the screen instead of forwarding.
        WebActivity unloaded = web(new Intent(app, WebActivity.class).putExtra("url", "https://h5.example/help"));
        unloaded.onBackPressed();
        assertTrue(unloaded.isFinishing());
    }

    @Test
    public void baseActivityStartsScreensTracksStopAndHonoursClose() {
        ActivityController<PinnedActivity> controller = Robolectric.buildActivity(PinnedActivity.class).setup();
        PinnedActivity activity = controller.get();
        activity.start(WebActivity.class);
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.start(H5Activity.class, 7);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // isStopped turns true on stop and stays true through restart and start; only resume
        // clears it.
        assertFalse(activity.isStopped());
        controller.pause().stop();
        assertTrue(activity.isStopped());
        controller.restart().start();
        assertTrue(activity.isStopped());
        controller.resume();
        assertFalse(activity.isStopped());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void extrasGiveTheStoredValueOrTheFallback() {
        Intent intent = new Intent(app, PinnedActivity.class)
                .putExtra("int", -2333).putExtra("text", "abc").putExtra("double", 2.5).putExtra("flag", false);
        BaseActivity activity = Robolectric.buildActivity(PinnedActivity.class, intent).setup().get();

        // Each typed getter returns the stored value only when the extra has that type: "text"
        // holds a String, so the integer and long getters give their fallbacks, and so does a
        // missing key.
        assertEquals(Integer.valueOf(-2333), activity.getIntegerExtra("int", 9));
        assertEquals(Integer.valueOf(9), activity.getIntegerExtra("text", 9));
        assertEquals(Integer.valueOf(9), activity.getIntegerExtra("none", 9));
        assertEquals(Double.valueOf(2.5), activity.getDoubleExtra("double", 1.0));
        assertEquals(Long.valueOf(4), activity.getLongExtra("text", 4L));
        assertEquals("abc", activity.getStringExtra("text", "x"));
        assertEquals("x", activity.getStringExtra("int", "x"));
        assertFalse(activity.getBooleanExtra("flag", true));
        assertTrue(activity.getBooleanExtra("none", true));
        // An activity built with no extras at all also gives the fallback.
        assertTrue(Robolectric.buildActivity(PinnedActivity.class).setup().get().getBooleanExtra("none", true));
    }

    @Test
    public void uiActivityHelpers() {
        WebActivity activity = web(new Intent(app, WebActivity.class).putExtra("url", "https://h5.example/"));
        activity.showProgressDialog();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在加载中...", shadowOf(dialog).getMessage());
        // While a dialog is showing, a new call reuses it and keeps its first message, so "again"
        // is ignored.
        activity.showProgressDialog("again");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("正在加载中...", shadowOf(dialog).getMessage());
        activity.closeProgressDialog();
        assertFalse(dialog.isShowing());

        // After the dialog is closed, a call with a message creates a new dialog that carries it.
        activity.showProgressDialog("上传中");
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("上传中", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        activity.showToast("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // A resource id is resolved to its string before the toast shows.
        activity.showToast(R.string.reload);
        assertEquals(activity.getString(R.string.reload), ShadowToast.getTextOfLatestToast());

        EditText edit = new EditText(activity);
        edit.setText("  13800000000 ");
        assertEquals("13800000000", activity.getEditContent(edit));

        View msg = activity.findViewById(R.id.Msg), url = activity.findViewById(R.id.Url);
        // The null entry is skipped; the other views get the visibility.
        activity.setVisibility(View.INVISIBLE, msg, null, url);
        assertEquals(View.INVISIBLE, msg.getVisibility());
        assertEquals(View.INVISIBLE, url.getVisibility());
    }
}
