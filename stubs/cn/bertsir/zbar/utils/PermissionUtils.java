/*
 * Stand-in for the zbar scanner library's PermissionUtils (no registry serves the library). It
 * asks nothing: request() reads the real grant state of the groups' permissions. All granted ->
 * onGranted; else onDenied, where a denied permission whose rationale the system would not show
 * counts as denied forever.
 */
package cn.bertsir.zbar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();
    private FullCallback mCallback;

    private PermissionUtils(Activity activity, String... groups) {
        mActivity = activity;
        for (String group : groups) {
            if (Manifest.permission_group.CAMERA.equals(group)) {
                mPermissions.add(Manifest.permission.CAMERA);
            } else if (Manifest.permission_group.STORAGE.equals(group)) {
                mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    public static PermissionUtils permission(Activity activity, String... groups) {
        return new PermissionUtils(activity, groups);
    }

    public PermissionUtils callback(FullCallback callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!mActivity.shouldShowRequestPermissionRationale(permission)) deniedForever.add(permission);
            }
        }
        if (denied.isEmpty()) {
            mCallback.onGranted(granted);
        } else {
            mCallback.onDenied(deniedForever, denied);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
