package cn.zalronor.fl.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    /** The installed app's versionName, as the manifest gives it. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the dotted version latest is newer than current, compared part by part as
     * numbers (1.10.0 is newer than 1.9.0; a missing part counts as 0).
     */
    public static boolean isUpdate(String current, String latest) {
        String[] currentParts = current.split("\\.");
        String[] latestParts = latest.split("\\.");
        for (int i = 0; i < Math.max(currentParts.length, latestParts.length); i++) {
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i].trim()) : 0;
            int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i].trim()) : 0;
            if (latestPart != currentPart) return latestPart > currentPart;
        }
        return false;
    }
}
