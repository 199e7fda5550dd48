package cn.zalronor.fl.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class IntentUtils {

    /**
     * Opens the dialer on a tel: Uri; ACTION_DIAL needs no call permission.
     */
    public static void call(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }

    public static void call(Activity activity, String phone) {
        call(activity, Uri.parse("tel:" + phone));
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens an http(s) Uri of another host than pageUrl's in the browser, so that only the app's
     * own pages reach the bridge. True when it did.
     */
    public static boolean openOtherSite(Activity activity, String pageUrl, Uri uri) {
        if (uri.getScheme() == null || !uri.getScheme().startsWith("http")
                || Uri.parse(pageUrl).getHost().equals(uri.getHost())) return false;
        openUrl(activity, uri.toString());
        return true;
    }

    public static void showDialog_NeedPermissions(Activity activity) {
        showDialog_NeedPermissions(activity, "权限申请失败", "权限被拒绝，请到设置页面手动授权");
    }

    /**
     * Explains a refused permission and offers the app's settings page, where it can be granted.
     */
    public static void showDialog_NeedPermissions(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }
}
