/*
 * Callback with no arguments and no result, run when something happens.
 */
package cn.zalronor.fl.common;

public interface OnEvent {
    public void onEvent();
}
