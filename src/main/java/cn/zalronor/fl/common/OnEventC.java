/*
 * Callback with no arguments that returns a value of type T.
 */
package cn.zalronor.fl.common;

public interface OnEventC<T> {
    public T onEvent();
}
