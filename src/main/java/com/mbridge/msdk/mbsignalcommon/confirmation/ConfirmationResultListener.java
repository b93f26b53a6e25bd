package com.mbridge.msdk.mbsignalcommon.confirmation;

import android.content.Context;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.ConfirmationReporter;

/**
 * Passes a confirmation outcome to the ConfirmationManager that created it, using the unit,
 * campaign and request it was built with.
 */
final class ConfirmationResultListener implements ResultListener {
    final /* synthetic */ String val$requestId;
    final /* synthetic */ Context val$context;
    final /* synthetic */ CampaignEx val$campaign;
    final /* synthetic */ ConfirmCallback val$callback;
    final /* synthetic */ String val$unitId;
    final /* synthetic */ ConfirmationManager this$0;
    ConfirmationResultListener(ConfirmationManager paramConfirmationManager, String paramString1, CampaignEx paramCampaignEx, Context paramContext, String paramString2, ConfirmCallback paramConfirmCallback) {
        this.this$0 = paramConfirmationManager;
        this.val$unitId = paramString1;
        this.val$campaign = paramCampaignEx;
        this.val$context = paramContext;
        this.val$requestId = paramString2;
        this.val$callback = paramConfirmCallback;
    }

    @Override
    public final void onSuccess() {
        // Runs before the flag check, so even a late or duplicate result cancels any queued
        // message 1 on the handler.
        this.this$0.handler.removeMessages(1);
        // Only the first result sets resultReported, so success, failure and any other path
        // sharing the flag update the state and report once; later calls skip the whole block.
        if (this.this$0.resultReported.compareAndSet(false, true)) {
            // The state is changed on the held object and then stored back, so the stored state
            // matches the outcome.
            ConfirmState confirmState = (ConfirmState) this.this$0.stateHolder.getObject();
            confirmState.setState(ConfirmationManager.STATE_SUCCESS);
            this.this$0.stateHolder.setObject(confirmState);
            this.this$0.handleSuccess(this.this$0.stateHolder,
                    this.val$unitId, this.val$campaign,
                    this.val$context, this.val$requestId,
                    this.val$callback);
            ConfirmationReporter.reportConfirmResult(this.val$context, this.val$campaign,
                    this.val$unitId, this.val$requestId,
                    1, "", 2);
        }
    }

    @Override
    public final void onFailure(int paramInt, String paramString) {
        this.this$0.handler.removeMessages(1);
        if (this.this$0.resultReported.compareAndSet(false, true)) {
            ConfirmState confirmState = (ConfirmState) this.this$0.stateHolder.getObject();
            confirmState.setState(ConfirmationManager.STATE_FAILED);
            this.this$0.stateHolder.setObject(confirmState);
            this.this$0.handleFailure(this.val$unitId, this.val$campaign,
                    this.val$context, this.val$requestId,
                    this.val$callback);
            ConfirmationReporter.reportConfirmResult(this.val$context, this.val$campaign,
                    this.val$unitId, this.val$requestId,
                    2, paramString, 2);
        }
    }

}
