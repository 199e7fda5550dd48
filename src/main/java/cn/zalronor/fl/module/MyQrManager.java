/*
 * Starts a QR or barcode scan once the camera and storage permission groups are granted, using the
 * scan-screen setup built by createConfig. On grant, startScan builds a new config, initializes
 * the shared QrManager instance with it and starts scanning with the caller's result callback. On
 * denial, it shows a toast if nothing was denied forever, and otherwise the dialog from
 * IntentUtils.showDialog_NeedPermissions.
 */
package cn.zalronor.fl.module;

import android.Manifest;
import android.app.Activity;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;
import cn.bertsir.zbar.utils.PermissionUtils;
import cn.zalronor.fl.util.IntentUtils;
import cn.zalronor.fl.util.ToastUtil;

import java.util.List;

public class MyQrManager {
    /**
     * ARGB colours with full alpha; COLOR_BLUE_1 colours both the frame corners and the scan line,
     * and COLOR_ACTION_BAR colours the title bar.
     */
    public static final int COLOR_BLUE_1 = 0xff3481ed;
    public static final int COLOR_ACTION_BAR = 0xff3e3e3e;

    public static void startScan(final Activity activity, final QrManager.OnScanResultCallback resultCall){
         PermissionUtils.permission(activity, Manifest.permission_group.CAMERA,Manifest.permission_group.STORAGE)
                 .callback(new PermissionUtils.FullCallback() {
                     @Override
                     public void onGranted(List<String> permissionsGranted) {
                         // The config is rebuilt and the singleton re-initialized on every grant,
                         // so any change to createConfig takes effect on the next scan without
                         // restarting.
                         QrManager.getInstance().init(createConfig()).startScan(activity, resultCall);
                     }

                     @Override
                     public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                         // An empty forever-denied list means the user can still be asked again,
                         // so a toast is enough; otherwise the permission dialog is shown.
                         if(permissionsDeniedForever.isEmpty()){
                             ToastUtil.showToast("权限请求失败");
                         }else{
                             IntentUtils.showDialog_NeedPermissions(activity);
                         }
                     }
                 }).request();
    }


    /**
     * 二维码/条形码扫描的界面配置生成器
     */
    public static QrConfig createConfig(){
        QrConfig config = new QrConfig.Builder()
                .setDesText("(识别二维码)")//扫描框下文字
                .setShowDes(false)//是否显示扫描框下面文字
                .setShowLight(true)//显示手电筒按钮
                .setShowTitle(true)//显示Title
                .setShowAlbum(false)//显示从相册选择按钮
                .setCornerColor(COLOR_BLUE_1)//设置扫描框颜色
                .setLineColor(COLOR_BLUE_1)//设置扫描线颜色
                .setLineSpeed(2000)//设置扫描线速度
                .setScanType(3)//设置扫码类型
                .setScanViewType(1)//设置扫描框类型
                .setCustombarcodeformat(25)//设置自定义条码格式
                .setPlaySound(true)//是否扫描成功后bi~的声音
                .setIsOnlyCenter(true)//是否只识别框中内容
                .setTitleText("扫一扫")//设置Tilte文字
                .setTitleBackgroudColor(COLOR_ACTION_BAR)//设置状态栏颜色
                .setTitleTextColor(0xFFFFFFFF)//设置Title文字颜色
                .create();
        // A new QrConfig is returned on each call, so callers may adjust it without affecting
        // later scans.
        return config;
    }
}
