package com.mbridge.msdk.mbsignalcommon.confirmation;

/**
 * Holds one object that is read and stored back.
 */
final class ObjectHolder {
    private Object object;

    Object getObject() {
        return object;
    }

    void setObject(Object object) {
        this.object = object;
    }
}
