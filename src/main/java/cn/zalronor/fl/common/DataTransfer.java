/*
 * Global static holder for the IData instance; data() returns null until setData is called.
 */
package cn.zalronor.fl.common;

public class DataTransfer {

    public static IData iData;

    public static IData data() {
        return iData;
    }

    public static void setData(IData iData) {
        DataTransfer.iData = iData;
    }

}
