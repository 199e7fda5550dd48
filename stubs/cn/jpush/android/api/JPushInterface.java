/*
 * Stand-in for JPush's JPushInterface (a push server; no registry serves its SDK). There is no
 * push server here, so no registration id is ever assigned: it is always empty.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
