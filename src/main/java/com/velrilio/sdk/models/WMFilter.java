package com.velrilio.sdk.models;

import android.util.Log;

import com.velrilio.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the ad source filters: holds the condition entries, which doFilter reads in order.
 */
public abstract class WMFilter {
    private static final String TAG = "WMFilter";

    protected final List<Map<String, Object>> stack = new ArrayList<>();

    /**
     * Adds one condition entry after those already pushed.
     */
    public void push(Map<String, Object> condition) {
        stack.add(condition);
    }

    public abstract WindMillError doFilter(WaterfallFilterData data);

    protected void printFilterInfo(WaterfallFilterData data, int index, WindMillError error) {
        Log.i(TAG, "entry " + index + " filtered placement " + data.getPlacementId()
                + " channel " + data.getChannelId() + " bidType " + data.getBidType()
                + " adnPlacementId " + data.getAdnPlacementId() + " price " + data.getPrice()
                + ": " + error);
    }
}
