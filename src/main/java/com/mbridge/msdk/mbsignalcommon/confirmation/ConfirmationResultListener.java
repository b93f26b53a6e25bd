/*
 * Settles the outcome of a confirmation attempt for its owning ConfirmationManager, using that
 * manager's shared handler, flag and state holder. Each callback first removes the manager's
 * pending message 1, then tries to claim resultReported. Only the caller that claims it updates
 * the shared ConfirmState, runs the manager's matching handler and reports the result.
 */
package com.mbridge.msdk.mbsignalcommon.confirmation;

import android.content.Context;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.ConfirmationReporter;

final class ConfirmationResultListener implements ResultListener {
    final String requestId;
    final Context context;
    final CampaignEx campaign;
    final ConfirmCallback callback;
    final String unitId;
    final ConfirmationManager manager;
    ConfirmationResultListener(ConfirmationManager manager, String unitId, CampaignEx campaign, Context context, String requestId, ConfirmCallback callback) {
        this.manager = manager;
        this.unitId = unitId;
        this.campaign = campaign;
        this.context = context;
        this.requestId = requestId;
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        this.manager.handler.removeMessages(1);
        // compareAndSet lets only the first of onSuccess or onFailure proceed while the flag is
        // false; any later call of either one stops after removing the message.
        if (this.manager.resultReported.compareAndSet(false, true)) {
            // The state is read, changed and written back, so the holder keeps the updated object
            // before handleSuccess receives that holder.
            ConfirmState confirmState = (ConfirmState) this.manager.stateHolder.getObject();
            confirmState.setState(ConfirmationManager.STATE_SUCCESS);
            this.manager.stateHolder.setObject(confirmState);
            this.manager.handleSuccess(this.manager.stateHolder,
                    this.unitId, this.campaign,
                    this.context, this.requestId,
                    this.callback);
            // A success reports an empty message; both outcomes pass 2 as the last argument.
            ConfirmationReporter.reportConfirmResult(this.context, this.campaign,
                    this.unitId, this.requestId,
                    ConfirmationManager.STATE_SUCCESS, "", 2);
        }
    }

    @Override
    public final void onFailure(int code, String message) {
        this.manager.handler.removeMessages(1);
        if (this.manager.resultReported.compareAndSet(false, true)) {
            ConfirmState confirmState = (ConfirmState) this.manager.stateHolder.getObject();
            confirmState.setState(ConfirmationManager.STATE_FAILED);
            this.manager.stateHolder.setObject(confirmState);
            this.manager.handleFailure(this.unitId, this.campaign,
                    this.context, this.requestId,
                    this.callback);
            // The failure message goes only to the report; code is not used.
            ConfirmationReporter.reportConfirmResult(this.context, this.campaign,
                    this.unitId, this.requestId,
                    ConfirmationManager.STATE_FAILED, message, 2);
        }
    }

}
