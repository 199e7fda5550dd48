/*
 * Stand-in for SenseTime's liveness result codes (no registry serves its SDK).
 */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum ResultCode {
    OK,
    STID_E_NOFACE_DETECTED
}
