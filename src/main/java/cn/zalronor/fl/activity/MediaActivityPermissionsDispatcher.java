/*
 * Runs the permission-gated openAlbum and openCamera on a MediaActivity. If every permission in
 * the group is already granted, the action runs at once; otherwise the system request is made with
 * a request code for that action. The answer arrives through onRequestPermissionsResult, which the
 * activity forwards here. On success it runs the action, and on refusal it calls either the denied
 * or the never-ask-again callback.
 */
package cn.zalronor.fl.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MediaActivityPermissionsDispatcher {
  /**
   * Request codes 0 and 1 are used for the activity's permission results, so other permission
   * requests from the same activity need different codes.
   */
  private static final int REQUEST_OPENALBUM = 0;

  private static final int REQUEST_OPENCAMERA = 1;

  private static final String[] PERMISSION_OPENALBUM = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_OPENCAMERA = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private MediaActivityPermissionsDispatcher() {
  }

  static void openAlbumWithPermissionCheck(@NonNull MediaActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENALBUM)) {
      target.openAlbum();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENALBUM, REQUEST_OPENALBUM);
    }
  }

  static void openCameraWithPermissionCheck(@NonNull MediaActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }
  }

  static void onRequestPermissionsResult(@NonNull MediaActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENALBUM:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openAlbum();
        } else {
          // After a refusal, no rationale to show means the user chose not to be asked again, so
          // the settings dialog is used instead of a toast.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENALBUM)) {
            target.onReadExternalStorageNeverAskAgain();
          } else {
            target.onReadExternalStorageDenied();
          }
        }
        break;
      case REQUEST_OPENCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openCamera();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
            target.onCameraNeverAskAgain();
          } else {
            target.onCameraDenied();
          }
        }
        break;
      // Request codes not made here are ignored.
      default:
        break;
    }
  }
}
