package com.mbridge.msdk.mbsignalcommon.confirmation;

/**
 * Takes the outcome of one confirmation.
 */
interface ResultListener {
    void onSuccess();

    void onFailure(int code, String message);
}
