/*
 * Shows an OK/Cancel dialog titled with the campaign's app name and routes the user's choice
 * through a ConfirmationResultListener, which calls back into handleSuccess or handleFailure and
 * then reports the result. Each confirm call resets the manager's shared state holder and
 * resultReported flag, so every confirmation on one manager uses the same two fields.
 */
package com.mbridge.msdk.mbsignalcommon.confirmation;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asks the user to confirm a campaign and passes the first outcome to the caller's callback.
 */
public class ConfirmationManager {
    /**
     * Written into ConfirmState by the first outcome; a new ConfirmState holds 0 until then.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;

    /**
     * Bound to the main looper; every outcome removes message 1 from it, even one that comes too
     * late to be reported.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first outcome through compareAndSet, so later outcomes are skipped until the next
     * confirm resets it.
     */
    final AtomicBoolean resultReported = new AtomicBoolean();
    final ObjectHolder stateHolder = new ObjectHolder();

    public void confirm(Context context, String unitId, CampaignEx campaign, String requestId, ConfirmCallback callback) {
        // The state and flag are reset before the dialog is shown, so no button can act on the
        // previous confirmation's values.
        stateHolder.setObject(new ConfirmState());
        resultReported.set(false);
        ResultListener listener = new ConfirmationResultListener(this, unitId, campaign, context, requestId, callback);
        new AlertDialog.Builder(context)
                .setTitle(campaign.getAppName())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onSuccess())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onFailure(0, "canceled by the user"))
                .show();
    }

    void handleSuccess(ObjectHolder stateHolder, String unitId, CampaignEx campaign, Context context, String requestId, ConfirmCallback callback) {
        // The cast holds because confirm stores a ConfirmState before any button can fire.
        callback.onConfirmSuccess(requestId, (ConfirmState) stateHolder.getObject());
    }

    void handleFailure(String unitId, CampaignEx campaign, Context context, String requestId, ConfirmCallback callback) {
        callback.onConfirmFailure(requestId);
    }
}
