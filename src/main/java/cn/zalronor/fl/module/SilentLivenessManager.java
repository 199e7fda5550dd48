/*
 * Runs a silent face liveness check and returns the captured frame as a Base64 JPEG string that
 * fits a size limit. start requests the camera and storage permission groups. On grant, it stores
 * a callback in the static SilentLivenessActivity.callback field and only then launches that
 * activity for a result with REQUEST_CODE, so the activity can find its callback. The activity's
 * outcomes become result codes: 1 for success with image, 0 for cancel, -1 for failure and -2 for
 * denied permissions. compressImage decodes the bytes and lowers JPEG quality until the size fits.
 */
package cn.zalronor.fl.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Base64;

import androidx.annotation.Nullable;

import cn.bertsir.zbar.utils.PermissionUtils;
import cn.zalronor.fl.util.IntentUtils;
import cn.zalronor.fl.util.ToastUtil;

import com.sensetime.liveness.silent.SilentLivenessActivity;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class SilentLivenessManager {
    /**
     * Lazily created in getInstance and kept for the life of the process.
     */
    private static SilentLivenessManager instance;

    public static final int REQUEST_CODE = 1201;

    public interface OnResultCallback {
        /**
         * 回调结果：
         * code = 1 ,表示检测成功
         * code = 0 ,表示检测取消
         * code < 0 ,表示状态异常 -1：检测失败 ，-2：权限申请失败
         * @param code 回调状态描述码
         * @param result 结果描述信息
         * @param scanResult 图片Base64字符串
         */
        void callback(int code, String result, @Nullable String scanResult);
    }

    /**
     * Synchronized so that two threads calling this at the same time for the first time still get
     * one shared instance.
     */
    public static synchronized SilentLivenessManager getInstance(){
        if(instance==null){
            instance = new SilentLivenessManager();
        }
        return instance;
    }

    /**
     * imageMaxSize is in KB and is passed to compressImage as its limit; callback receives exactly
     * one result code per finished check or permission refusal.
     */
    public void start(final Activity activity, final int imageMaxSize, final OnResultCallback callback) {
        PermissionUtils.permission(activity, Manifest.permission_group.CAMERA,Manifest.permission_group.STORAGE)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // This is a static field shared by all callers, so a second start replaces
                        // the callback of any earlier run that has not finished yet.
                        SilentLivenessActivity.callback = new SilentLivenessActivity.Callback() {

                            @Override
                            public void onError(ResultCode resultCode) {
                                String msg;
                                // Only the no-face result gets its own message; every other error
                                // code is reported as a general detection failure with code -1.
                                if (resultCode == ResultCode.STID_E_NOFACE_DETECTED) {
                                    msg = "没有人脸";
                                } else {
                                    msg = "检测失败";
                                }
                                callback.callback(-1, msg, null);
                            }

                            @Override
                            public void onDetectOver(ResultCode resultCode, byte[] bytes, Rect rect) {
                                // A null result means decoding or compressing the frame threw, and
                                // it is reported as code -1 instead of success.
                                String base64 = compressImage(bytes, imageMaxSize);
                                if (base64 != null) {
                                    // Base64.DEFAULT breaks the output into lines, so the newlines
                                    // are removed to hand back one continuous string.
                                    base64 = base64.replaceAll("\n", "");
                                    callback.callback(1, "检测成功", base64);
                                } else {
                                    callback.callback(-1, "操作失败", null);
                                }
                            }


                            @Override
                            public void onFail() {
                                callback.callback(-1, "检测失败", null);
                            }

                            @Override
                            public void onCancel() {
                                //退出检测界面时的回调
                                callback.callback(0, "检测取消", null);
                            }
                        };
                        activity.startActivityForResult(new Intent(activity, SilentLivenessActivity.class), REQUEST_CODE);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // The caller hears about the refusal with code -2 before the toast or
                        // permission dialog is shown.
                        callback.callback(-2, "权限申请失败", null);
                        if(permissionsDeniedForever.isEmpty()){
                            ToastUtil.showToast("权限请求失败");
                        }else{
                            IntentUtils.showDialog_NeedPermissions(activity);
                        }
                    }
                }).request();
    }

    /**
     * 质量压缩方法,并且转换为字符传
     * @param byteArray 图片byte数组
     * @param maxKb 最大大小，单位：kb
     * @return 图片字符串
     */
    public static String compressImage(byte[] byteArray, int maxKb) {
        // Exceptions here, for example from a null byteArray, are turned into a null result.
        try {
            // If the bytes are not a decodable image, decodeByteArray gives null, the overload
            // below throws on compress and also returns null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            return compressImage(bitmap, maxKb);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static String compressImage(Bitmap image, int maxKb) {
        // Stays null when anything in the try block throws, so a null return means no usable
        // image.
        String result = null;
        try {
            // 循环判断如果压缩后图片是否大于maxKb,大于继续压缩
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality starts at 100 and drops by 10 per pass, down to 0, whose image is kept even
            // when still too large. Size is compared in whole KB by integer division, so with
            // maxKb 100 up to 103423 bytes are accepted.
            int options = 100;
            // 将压缩后的图片保存到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            while (baos.toByteArray().length / 1024 > maxKb && options > 0) {
                // 重置baos即让下一次的写入覆盖之前的内容
                baos.reset();
                // 图片质量每次减少10
                options -= 10;
                // 将压缩后的图片保存到baos中
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            // The last attempt is encoded; at quality 0 this can still be above maxKb.
            byte[] bytesBase64 = baos.toByteArray();
            result = Base64.encodeToString(bytesBase64, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return result;
    }
}
