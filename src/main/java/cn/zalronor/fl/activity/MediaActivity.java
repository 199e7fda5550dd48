/*
 * Lets a subclass get one image from either the camera or the gallery, with runtime permissions
 * requested through MediaActivityPermissionsDispatcher. selectPhoto shows the choice; a picked
 * image ends in onFileChoose with a Uri, while refusals, failures and cancels end in
 * onCancelFileChoose, both empty here for subclasses to override. For the camera, the output Uri
 * is made before launch and kept in mCameraUri, which survives recreation, because the photo is
 * read from that Uri rather than from the result Intent. onRequestPermissionsResult must keep
 * forwarding to the dispatcher, or granted permissions never lead to openAlbum or openCamera.
 */
package cn.zalronor.fl.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import cn.zalronor.fl.util.FileUtils;
import cn.zalronor.fl.util.IntentUtils;

import java.io.File;
import java.io.IOException;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MediaActivity extends UIActivity {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int PHOTO_REQUEST_TAKE_PHOTO = 1321;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 1322;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 1323;// 裁剪

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Restores the camera output Uri so a recreated instance can still deliver the photo.
        if( savedInstanceState != null ) mCameraUri = savedInstanceState.getParcelable( "cameraUri" );
    }

    /**
     * The system may recreate this screen while the camera app is in front, and the result then
     * reaches the new instance, which reads the photo from mCameraUri.
     */
    @Override
    protected void onSaveInstanceState( @NonNull Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putParcelable( "cameraUri", mCameraUri );
    }

    public void selectPhoto(){
        // Item index 0 is the camera and 1 the gallery, as matched in onClick. Cancelling the
        // dialog answers the waiting caller with a cancel.
        new AlertDialog.Builder( getThis() )
                .setTitle( "请选择" )
                .setItems(new String[]{
                        "拍照",
                        "相册"
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( which == 0 ){
                            MediaActivityPermissionsDispatcher.openCameraWithPermissionCheck( getThis() );
                        }
                        else if( which == 1 ){
                            MediaActivityPermissionsDispatcher.openAlbumWithPermissionCheck( getThis() );
                        }
                    }
                } )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancelFileChoose();
                    }
                })
                .show();
    }

    @NeedsPermission( Manifest.permission.READ_EXTERNAL_STORAGE )// 请求存储的权限
    public void openAlbum() {
        // Wrapped in a chooser so the user picks a gallery app; the result comes back as
        // PHOTO_REQUEST_GALLERY with the image Uri as its data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
        startActivityForResult(Intent.createChooser(intent, "选择图片"), PHOTO_REQUEST_GALLERY);
    }

    @NeedsPermission( {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    } )
    // 动态申请相机相关权限
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
        // If no app can handle image capture, the choice is cancelled at once.
        if (intent.resolveActivity(getPackageManager()) != null) {
            Uri photoUri = null;
            // From Android 10 the photo goes into a new MediaStore row; earlier versions write a
            // file in the app's pictures folder.
            if (isAndroidQ) {
                photoUri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    // From Android 7 a file Uri cannot be handed to another app, so a content Uri
                    // comes from FileProvider under the package name plus ".fileprovider", an
                    // authority the manifest must declare.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //适配Android 7.0文件权限，通过FileProvider创建一个content类型的Uri
                        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                }
            }

            mCameraUri = photoUri;
            // With no Uri, because file creation failed or storage is unmounted, the camera is not
            // launched and the choice is cancelled, as it is when no camera app is installed.
            if (photoUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Gives the camera app permission to write to the output Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, PHOTO_REQUEST_TAKE_PHOTO);
            } else {
                onCancelFileChoose();
            }
        } else {
            onCancelFileChoose();
        }
    }

    private Uri mCameraUri;
    private String mCameraImagePath;
    /**
     * Computed once, when the instance is created.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // Inserting an empty row gives a content Uri for the camera to write into, on external
            // storage when it is mounted and on internal storage otherwise.
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private File createImageFile() throws IOException {
        //  创建文件名
        String imageFileName = FileUtils.getPhotoFileName();
        // 创建存储文件的地址
        File tempFile = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Creates the pictures folder if it is missing, before the file path inside it is built.
        if( !tempFile.exists() ) tempFile.mkdir();
        File imageFile = new File( tempFile, imageFileName );
        // When the file's volume is not mounted this returns null, which makes openCamera cancel
        // instead of launching.
        String state = EnvironmentCompat.getStorageState( imageFile );
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return imageFile;
        }
        return null;
    }

    /**
     * Hook for subclasses, called with a gallery or camera Uri.
     */
    protected void onFileChoose( Uri uri ) {

    }

    /**
     * The gallery result arrives as its data string and is parsed back into a Uri here.
     */
    protected void onFileChoose( String path ) {
        onFileChoose( Uri.parse( path ) );
    }

    protected void onCancelFileChoose() {

    }

    private SparseArray<File> mFiles = new SparseArray<>();

    private String getPath( Intent intent ){
        if( intent != null ){
            if( intent.getData() != null ){
                Uri uri = intent.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(columnIndex);
                    cursor.close();
                    return path;
                }
                return uri.getPath();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Any result other than RESULT_OK, including the user backing out of the camera or
        // gallery, is answered with a cancel.
        if( resultCode != RESULT_OK ){
            onCancelFileChoose();
        }
        else{
            switch ( requestCode ){
                case PHOTO_REQUEST_GALLERY:
                    if( data != null && data.getData() != null ){
                        onFileChoose( data.getDataString() );
                    }
                    else{
                        onCancelFileChoose();
                    }
                    break;
                case PHOTO_REQUEST_TAKE_PHOTO:
                    // The photo is read from the Uri chosen before launch, not from the result
                    // Intent.
                    onFileChoose( mCameraUri );
                    break;
                case PHOTO_REQUEST_CUT:
                    break;
                // An OK result for any other request code, including screens started through
                // start(cls, requestCode), also triggers onCancelFileChoose.
                default:
                    onCancelFileChoose();
                    break;
            }
        }
    }

    /**
     * Called by the dispatcher when camera permissions are refused but may still be asked again;
     * the pending choice is cancelled before the message is shown.
     */
    @OnPermissionDenied( {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    } )
    public void onCameraDenied() {
        onCancelFileChoose();
        showToast( "权限被拒绝" );
    }

    /**
     * Called when the system will no longer show the request; the dialog sends the user to
     * settings.
     */
    @OnNeverAskAgain( {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    } )
    public void onCameraNeverAskAgain(){
        onCancelFileChoose();
        IntentUtils.showDialog_NeedPermissions( getThis(), "权限申请失败", "权限被拒绝，文件权限用于写入照片，请到设置页面手动授权" );

    }

    /**
     * Same as onCameraDenied, for the gallery's read permission.
     */
    @OnPermissionDenied( Manifest.permission.READ_EXTERNAL_STORAGE )// 读取存储卡权限申请失败的提示
    public void onReadExternalStorageDenied() {
        onCancelFileChoose();
        showToast( "读取文件权限被拒绝" );
    }

    /**
     * Same as onCameraNeverAskAgain, for the gallery's read permission.
     */
    @OnNeverAskAgain( Manifest.permission.READ_EXTERNAL_STORAGE )// 读取存储卡权限申请失败的提示
    public void onReadExternalStorageNeverAskAgain(){
        onCancelFileChoose();
        IntentUtils.showDialog_NeedPermissions( getThis(), "权限申请失败", "读取文件权限被拒绝，请到设置页面手动授权" );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher needs this result to go on to openAlbum or openCamera once permission is
        // granted.
        MediaActivityPermissionsDispatcher.onRequestPermissionsResult( this, requestCode, grantResults );
    }

    @Override
    public MediaActivity getThis() {
        return this;
    }

    /**
     * Finds the MediaStore id of the image at a file path and builds its content Uri, so id 57
     * gives the external images base Uri with 57 appended. If no row matches but the file exists,
     * a new row is inserted with DATA set to the path and its Uri returned; a missing file gives
     * null.
     */
    public static Uri getImageContentUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[] {path}, null );
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
