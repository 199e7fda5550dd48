/*
 * Callback that receives one value of type T and returns nothing.
 */
package cn.zalronor.fl.common;

public interface OnEventP<T> {
    public void onEvent(T param);
}
