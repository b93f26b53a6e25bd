/*
 * Drives a ConfirmationManager under Robolectric: before each test a confirmation for request req1
 * is started on a real activity and its dialog is captured. Each test presses buttons and then
 * checks three things: the stored state, what the callback was told, and the reports logged under
 * the ConfirmationReporter tag.
 */
package com.mbridge.msdk.mbsignalcommon.confirmation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationManagerTest {
    /**
     * Records each callback call as text, so a test can compare the exact calls and their order.
     */
    private final List<String> told = new ArrayList<>();
    private final ConfirmCallback callback = new ConfirmCallback() {
        @Override
        public void onConfirmSuccess(String requestId, ConfirmState state) {
            told.add("success " + requestId + " " + state.getState());
        }

        @Override
        public void onConfirmFailure(String requestId) {
            told.add("failure " + requestId);
        }
    };
    private final ConfirmationManager manager = new ConfirmationManager();
    private AlertDialog dialog;

    @Before
    public void startConfirmation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.confirm(activity, "unit1", new CampaignEx("c1", "Game"), "req1", callback);
        // The latest dialog is the one confirm has just shown.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog.getButton(button).performClick();
        // Runs the main looper's queued work, so results have settled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConfirmationReporter")) {
            reports.add(item.msg);
        }
        return reports;
    }

    /**
     * Reads the state through the package-private holder, which is what the listener wrote.
     */
    private int state() {
        return ((ConfirmState) manager.stateHolder.getObject()).getState();
    }

    @Test
    public void okConfirms() {
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(ConfirmationManager.STATE_SUCCESS, state());
        assertEquals(List.of("success req1 " + ConfirmationManager.STATE_SUCCESS), told);
        // org.robolectric.default is the package name of Robolectric's test app; the empty message
        // and type 2 are what onSuccess passes to the reporter.
        assertEquals(List.of("package=org.robolectric.default campaign=c1 unitId=unit1 requestId=req1"
                + " result=1 message= type=2"), reports());
    }

    @Test
    public void cancelFails() {
        press(AlertDialog.BUTTON_NEGATIVE);

        assertEquals(ConfirmationManager.STATE_FAILED, state());
        assertEquals(List.of("failure req1"), told);
        // The message is the text the Cancel button hands to onFailure.
        assertEquals(List.of("package=org.robolectric.default campaign=c1 unitId=unit1 requestId=req1"
                + " result=2 message=canceled by the user type=2"), reports());
    }

    @Test
    public void onlyTheFirstOutcomeCounts() {
        press(AlertDialog.BUTTON_POSITIVE);
        // This press comes after resultReported is set, so the state stays STATE_SUCCESS and no
        // second callback or report is made.
        press(AlertDialog.BUTTON_NEGATIVE);

        assertEquals(ConfirmationManager.STATE_SUCCESS, state());
        assertEquals(1, told.size());
        assertEquals(1, reports().size());
    }
}
