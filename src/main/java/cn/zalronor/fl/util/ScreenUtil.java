/*
 * Screen sizes from system resources: the status bar height, read once when the class loads, and a
 * px-to-dp conversion.
 */
package cn.zalronor.fl.util;

import android.content.res.Resources;

public class ScreenUtil {

    /**
     * The system's status bar height in px.
     */
    public static int statusBarHeight = readStatusBarHeight();

    private static int readStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource id gives a height of 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int px2dip(float px) {
        // Adding 0.5 rounds to the nearest value: 75 px at density 2.0 gives 37.5 + 0.5, so 38 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
