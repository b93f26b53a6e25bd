package com.mbridge.msdk.mbsignalcommon.confirmation;

/**
 * The state of one confirmation: 0 while it waits, then ConfirmationManager.STATE_SUCCESS or STATE_FAILED.
 */
public class ConfirmState {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
