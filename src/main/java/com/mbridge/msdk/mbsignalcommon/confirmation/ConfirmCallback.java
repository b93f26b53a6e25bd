package com.mbridge.msdk.mbsignalcommon.confirmation;

/**
 * Told the outcome of a confirmation by the code that asked for it.
 */
public interface ConfirmCallback {
    void onConfirmSuccess(String requestId, ConfirmState state);

    void onConfirmFailure(String requestId);
}
