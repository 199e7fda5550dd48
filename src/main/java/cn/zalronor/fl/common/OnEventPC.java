/*
 * Callback that takes a P value and returns a C result.
 */
package cn.zalronor.fl.common;

public interface OnEventPC<P, C> {
    public C onEvent(P param);
}
