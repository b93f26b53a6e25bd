/*
 * Plays the caller and prints each outcome rather than asserting it. A filter for placement-1 has
 * two entries, channels 9 or 13 with c2s and an eCPM range of 100 to 300, and it is applied to
 * three sources. Then one ConfirmationManager shows two dialogs in turn, with OK pressed on the
 * first and Cancel on the second.
 */
package ru.pelrorix.zombotron;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.mbsignalcommon.confirmation.ConfirmCallback;
import com.mbridge.msdk.mbsignalcommon.confirmation.ConfirmState;
import com.mbridge.msdk.mbsignalcommon.confirmation.ConfirmationManager;
import com.velrilio.sdk.WMWaterfallFilter;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.WaterfallFilterData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the calling app: filters a few ad sources, then confirms one campaign and cancels another.
 * Run it with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        WMWaterfallFilter filter = new WMWaterfallFilter("placement-1");
        Map<String, Object> channels = new HashMap<>();
        // Both keys must match, so this entry applies only to c2s sources on channel 9 or 13.
        channels.put(WMWaterfallFilter.KEY_CHANNEL_ID, Arrays.asList("9", "13"));
        channels.put(WMWaterfallFilter.KEY_BIDDING_TYPE, WMWaterfallFilter.C2S);
        filter.push(channels);
        Map<String, Object> price = new HashMap<>();
        price.put(WMWaterfallFilter.KEY_E_CPM,
                new WMWaterfallFilter.PriceInterval().withMinPrice(100).withMaxPrice(300).toString());
        filter.push(price);

        // Traced through the entries: adn-1 (channel 9, c2s) gets the bidding error from the first
        // entry whatever its price, adn-2 (250) falls within 100..300 and gets the price error,
        // and adn-3 (350) passes.
        WaterfallFilterData[] sources = {
                new WaterfallFilterData("placement-1", "9", WMWaterfallFilter.C2S, "adn-1", "50"),
                new WaterfallFilterData("placement-1", "16", WMWaterfallFilter.S2S, "adn-2", "250"),
                new WaterfallFilterData("placement-1", "16", WMWaterfallFilter.S2S, "adn-3", "350"),
        };
        for (WaterfallFilterData source : sources) {
            // A null error means the source passes.
            WindMillError error = filter.doFilter(source);
            System.out.println("source " + source.getAdnPlacementId() + " (channel " + source.getChannelId()
                    + ", " + source.getBidType() + ", eCPM " + source.getPrice() + "): "
                    + (error == null ? "passes" : error));
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One callback serves both requests; the request id in each printed line tells them apart.
        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirmSuccess(String requestId, ConfirmState state) {
                System.out.println("confirmation " + requestId + ": success, state " + state.getState());
            }

            @Override
            public void onConfirmFailure(String requestId) {
                System.out.println("confirmation " + requestId + ": failure");
            }
        };
        ConfirmationManager manager = new ConfirmationManager();
        // This dialog is shown on the activity and captured below as the latest dialog.
        manager.confirm(activity, "unit-1", new CampaignEx("campaign-1", "Zombie Run"), "request-1", callback);
        System.out.println("pressing OK");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Letting the first confirmation settle before the next confirm matters, because that call
        // resets the shared state and flag; the first line printed is success with state 1.
        shadowOf(Looper.getMainLooper()).idle();
        // confirm resets resultReported, so the same manager reports this second outcome too and
        // prints a failure for request-2.
        manager.confirm(activity, "unit-1", new CampaignEx("campaign-2", "Zombie Run 2"), "request-2", callback);
        System.out.println("pressing Cancel");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
