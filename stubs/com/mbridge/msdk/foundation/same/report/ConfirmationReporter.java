package com.mbridge.msdk.foundation.same.report;

import android.content.Context;
import android.util.Log;

import com.mbridge.msdk.foundation.entity.CampaignEx;

/**
 * Stand-in for the ad network's reporting service, which is not rebuilt here: it logs each report
 * that it is given instead of sending it.
 */
public final class ConfirmationReporter {
    private static final String TAG = "ConfirmationReporter";

    private ConfirmationReporter() {
    }

    public static void reportConfirmResult(Context context, CampaignEx campaign, String unitId, String requestId,
                                           int result, String message, int type) {
        Log.i(TAG, "package=" + context.getPackageName() + " campaign=" + campaign.getId() + " unitId=" + unitId
                + " requestId=" + requestId + " result=" + result + " message=" + message + " type=" + type);
    }
}
