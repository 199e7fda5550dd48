package cn.zalronor.fl.network.bean;

/**
 * The reply body every service returns: a code (200 is success) and a message.
 */
public class BaseBean {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /**
     * Runs after parsing, before code and success are read. A subclass overrides it to prepare
     * its data.
     */
    public void set() {
    }
}
