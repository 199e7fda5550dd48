/*
 * Robolectric tests of the device features an H5Activity page asks for: code scanning, face
 * liveness detection, the file chooser with camera and album, permission requests and their
 * refusal, and mapping a stored image path to its MediaStore Uri. Each test drives the page
 * through a Page wrapper and fakes permissions, packages and SDK callbacks. It then reads what
 * went back to the page with sent(), or what reached the chooser callback in chosen. Dialogs and
 * started activities come from Robolectric shadows, with the main looper idled wherever a click or
 * cancel is posted.
 */
package cn.zalronor.fl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;
import cn.zalronor.fl.activity.H5Activity;
import cn.zalronor.fl.activity.MediaActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sensetime.liveness.silent.SilentLivenessActivity;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes photo() draw real pixels and produce real JPEG bytes, so the
 * compression check in faceAuthSendsTheCompressedPhoto measures actual sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceFeaturesTest {

    private static final String[] ALL = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<H5Activity> controller = Robolectric.buildActivity(H5Activity.class).setup();
    private final H5Activity activity = controller.get();
    private final Page page = new Page(activity);
    /**
     * Starts as a one-element array so a test can tell a null delivered to the chooser callback
     * from no delivery at all; openChooser resets it.
     */
    private Uri[] chosen = {Uri.EMPTY};

    private JsonObject sent(String method) {
        String script = page.lastScript();
        String head = "javascript:h5('" + method + "','";
        assertTrue(script, script.startsWith(head));
        // The page reads the second argument as a single-quoted JS string holding JSON
        String json = script.substring(head.length(), script.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
        return new Gson().fromJson(json, JsonObject.class);
    }

    private void idle() {
        // Runs the main looper's pending tasks; dialog button clicks and cancels arrive through
        // posted messages and only take effect after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The needs-permissions dialog shows; its button opens the app's settings page. */
    private void assertSettingsOffered() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.zalronor.fl", settings.getDataString());
    }

    /**
     * Fills a size-by-size bitmap with noise from a fixed seed and saves it as quality-100 JPEG,
     * which compresses poorly and gives the same bytes on every run.
     */
    private static byte[] photo(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void codeScanSendsTheScannedContentOnceGranted() {
        shadowOf(app).grantPermissions(ALL);
        page.call("codeScan", "{}");
        ScanResult result = new ScanResult();
        result.setContent("https://h5.example/q?id=7");
        // Acts as the scanner by calling the callback that QrManager holds, as a successful scan
        // would.
        QrManager.getInstance().getResultCallback().onScanSuccess(result);
        assertEquals("https://h5.example/q?id=7", sent("codeScan").get("result").getAsString());
    }

    @Test
    public void codeScanDeniedToastsOrOffersTheSettings() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.call("codeScan", "{}");
        // With the rationale flag set, the camera refusal is reported by a toast alone and no
        // dialog opens.
        assertEquals("权限请求失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With the flag cleared, the same refusal leads to the needs-permissions dialog instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        page.call("codeScan", "{}");
        assertSettingsOffered();
    }

    @Test
    public void faceAuthSendsTheCompressedPhoto() {
        shadowOf(app).grantPermissions(ALL);
        page.call("faceAuth", "{}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SilentLivenessActivity.class.getName(), started.intent.getComponent().getClassName());

        byte[] large = photo(400);
        // Guards the premise: the input must exceed 40 KB, so the size limit checked below is
        // actually exercised.
        assertTrue(large.length > 40 * 1024);
        // The liveness screen reports through its static callback, called here directly with
        // success and the large photo.
        SilentLivenessActivity.callback.onDetectOver(ResultCode.OK, large, null);
        JsonObject sent = sent("faceAuth");
        assertEquals(1, sent.get("code").getAsInt());
        assertEquals("检测成功", sent.get("msg").getAsString());
        String data = sent.get("data").getAsString();
        // A line break inside the single-quoted script argument would break the script, so the
        // Base64 text must be on one line.
        assertFalse(data.contains("\n"));
        // Integer division lets the decoded JPEG be up to 41983 bytes: 41983 / 1024 is 40, while
        // 41984 / 1024 is 41 and fails.
        assertTrue(Base64.decode(data, Base64.DEFAULT).length / 1024 <= 40);
    }

    @Test
    public void faceAuthReportsFailureCancelAndDenial() {
        shadowOf(app).grantPermissions(ALL);
        page.call("faceAuth", "{}");
        // Bytes that are not an image are reported with code -1, even though detection itself
        // succeeded.
        SilentLivenessActivity.callback.onDetectOver(ResultCode.OK, "no image".getBytes(), null);
        assertEquals(-1, sent("faceAuth").get("code").getAsInt());
        assertEquals("操作失败", sent("faceAuth").get("msg").getAsString());

        SilentLivenessActivity.callback.onError(ResultCode.STID_E_NOFACE_DETECTED);
        assertEquals("没有人脸", sent("faceAuth").get("msg").getAsString());

        SilentLivenessActivity.callback.onCancel();
        assertEquals(0, sent("faceAuth").get("code").getAsInt());
        assertEquals("检测取消", sent("faceAuth").get("msg").getAsString());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        page.call("faceAuth", "{}");
        assertEquals(-2, sent("faceAuth").get("code").getAsInt());
    }

    /**
     * Opens the page's file chooser with a callback that stores what it receives in chosen, and
     * checks the source dialog's title. It then clicks the item at the given index (0 camera, 1
     * album in these tests), or, for a negative index, cancels the dialog and idles so the cancel
     * handling runs.
     */
    private void openChooser(int item) {
        chosen = new Uri[]{Uri.EMPTY};
        page.shadow.getWebChromeClient().onShowFileChooser(page.web, value -> chosen = value, null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择", shadowOf(dialog).getTitle());
        if (item < 0) {
            dialog.cancel();
            idle();
        } else {
            shadowOf(dialog).clickOnItem(item);
        }
    }

    @Test
    public void albumPhotoGoesToThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openChooser(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started wrapped in a chooser intent; the ACTION_PICK intent it wraps sits
        // in EXTRA_INTENT.
        Intent target = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, target.getAction());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // receiveResult finds the request code from the started intent, so the reply reaches the
        // activity as the answer to that request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen);

        openChooser(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick still answers the page, with null; a WebView chooser callback that is
        // never answered blocks later choosers.
        assertNull(chosen);

        openChooser(-1);
        assertNull(chosen);
    }

    @Test
    public void cameraPhotoGoesToThePage() {
        shadowOf(app).grantPermissions(ALL);
        ResolveInfo camera = new ResolveInfo();
        // Registers an app that handles ACTION_IMAGE_CAPTURE, so the capture intent resolves to a
        // camera activity.
        camera.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera.app", "camera.app.Capture"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        openChooser(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        // The camera returns no data: the photo is the file behind the Uri passed in EXTRA_OUTPUT,
        // and that Uri is what the page gets.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen);

        // The system recreates the screen while the camera app is in front
        openChooser(0);
        capture = shadowOf(activity).getNextStartedActivityForResult();
        output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate destroys this instance and builds a new one; the assertion below expects the
        // Uri chosen before recreation to still be delivered.
        H5Activity recreated = controller.recreate().get();
        Page again = new Page(recreated);
        // The new page opens a chooser of its own, giving a callback on the new web view before
        // the result arrives.
        again.shadow.getWebChromeClient().onShowFileChooser(again.web, value -> chosen = value, null);
        // Called by request code because the new instance has no record of the intent the old one
        // started.
        shadowOf(recreated).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen);
    }

    @Test
    public void missingPermissionsAreAskedAndTheAnswerDecides() {
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};

        openChooser(1);
        assertArrayEquals(read, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], true);
        activity.onRequestPermissionsResult(0, read, denied);
        assertNull(chosen);
        assertEquals("读取文件权限被拒绝", ShadowToast.getTextOfLatestToast());

        openChooser(1);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], false);
        activity.onRequestPermissionsResult(0, read, denied);
        assertNull(chosen);
        assertSettingsOffered();

        openChooser(1);
        activity.onRequestPermissionsResult(0, read, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void imageContentUriForAStoredImageNullForAMissingFile() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri stored = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = app.getContentResolver().query(stored, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            path = cursor.getString(0);
        }
        assertEquals("content://media/external/images/media/" + ContentUris.parseId(stored),
                MediaActivity.getImageContentUri(app, path).toString());
        assertNull(MediaActivity.getImageContentUri(app, new File(app.getCacheDir(), "none.jpg").getPath()));
    }
}
