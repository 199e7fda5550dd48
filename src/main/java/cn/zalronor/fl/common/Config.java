/*
 * Holds the server address and the external storage paths. MOBILE_SERVER starts equal to
 * DEFAULT_URL, and setServerUrl replaces it globally. The paths are fixed when the class loads,
 * the media path being the storage root plus "/Camera/".
 */
package cn.zalronor.fl.common;

import android.os.Environment;

public class Config {

    public static final String DEFAULT_URL = "https://api.example";

    public static String MOBILE_SERVER = "https://api.example";

    public static void setServerUrl(String url) {
        MOBILE_SERVER = url;
    }


    public static final String EXTERNAL_PATH_BASE = Environment.getExternalStorageDirectory().getPath();
    public static final String EXTERNAL_PATH = EXTERNAL_PATH_BASE + "/";

    /** 相机拍照路径 */
    public static final String EXTERNAL_PATH_MEDIA = EXTERNAL_PATH + "Camera/";

}
