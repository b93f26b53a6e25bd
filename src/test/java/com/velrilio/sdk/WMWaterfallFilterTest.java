/*
 * Checks which WindMillError doFilter returns for sample ad sources once condition maps are pushed
 * for placement p1, with null meaning the source passes. The cases cover the order of entries, how
 * single strings and lists match, eCPM ranges given as PriceInterval text, entries whose keys must
 * all match, and inputs with nothing to filter by.
 */
package com.velrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrilio.sdk.models.WaterfallFilterData;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WMWaterfallFilterTest {

    /**
     * Takes keys and values in turn; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    private static Map<String, Object> entry(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Every source is for placement p1, the filters' own placement, so only the other four fields
     * decide the result.
     */
    private static WaterfallFilterData source(String channelId, String bidType, String adnPlacementId, String price) {
        return new WaterfallFilterData("p1", channelId, bidType, adnPlacementId, price);
    }

    /**
     * Passes the interval's text form, the same form that the entries store.
     */
    private static WindMillError priceFilter(WMWaterfallFilter.PriceInterval interval, String price) {
        return priceFilter(interval.toString(), price);
    }

    /**
     * A filter with a single eCPM entry and a fixed source, so the result depends on the price
     * check alone.
     */
    private static WindMillError priceFilter(String eCpm, String price) {
        WMWaterfallFilter filter = new WMWaterfallFilter("p1");
        filter.push(entry(WMWaterfallFilter.KEY_E_CPM, eCpm));
        return filter.doFilter(source("9", "normal", "a1", price));
    }

    @Test
    public void firstApplyingEntryDecidesAndOthersPass() {
        WMWaterfallFilter filter = new WMWaterfallFilter("p1");
        filter.push(entry(WMWaterfallFilter.KEY_CHANNEL_ID, Arrays.asList("9", "13"),
                WMWaterfallFilter.KEY_BIDDING_TYPE, WMWaterfallFilter.C2S));
        filter.push(entry(WMWaterfallFilter.KEY_CHANNEL_ID, "13", WMWaterfallFilter.KEY_ADN_PLACEMENT_ID, "a2"));
        filter.push(entry(WMWaterfallFilter.KEY_E_CPM,
                new WMWaterfallFilter.PriceInterval().withMinPrice(100).withMaxPrice(300).toString()));

        // Channel 9 with c2s matches the first entry, so the bidding error comes back even though
        // 200 also lies in the later price range.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER,
                filter.doFilter(source("9", "c2s", "a1", "200")));
        // Bidding type s2s misses the first entry, while channel 13 with a2 matches the second,
        // which gives the source error.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER,
                filter.doFilter(source("13", "s2s", "a2", "200")));
        // With a3 the second entry misses too, and 200 lies within 100..300 in the third, which
        // gives the price error.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER,
                filter.doFilter(source("13", "s2s", "a3", "200")));
        // 50 falls outside 100..300, so no entry applies and the source passes.
        assertNull(filter.doFilter(source("13", "s2s", "a3", "50")));
    }

    @Test
    public void priceBounds() {
        WMWaterfallFilter.PriceInterval both = new WMWaterfallFilter.PriceInterval().withMinPrice(100).withMaxPrice(300);
        // Both bounds are inclusive: 100 and 300 are filtered, while 99.5 and 300.5, read as
        // decimals, pass.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER, priceFilter(both, "100"));
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER, priceFilter(both, "300"));
        assertNull(priceFilter(both, "99.5"));
        assertNull(priceFilter(both, "300.5"));
        // A minimum above the maximum matches no price.
        assertNull(priceFilter(new WMWaterfallFilter.PriceInterval().withMinPrice(300).withMaxPrice(100), "200"));

        WMWaterfallFilter.PriceInterval equal = new WMWaterfallFilter.PriceInterval().withMinPrice(200).withMaxPrice(200);
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER, priceFilter(equal, "200"));
        assertNull(priceFilter(equal, "201"));

        // With one bound set, only a price equal to it is filtered here: 300 is filtered under a
        // max of 300, but 299 passes, and likewise 0 and 101 pass under a min of 100.
        WMWaterfallFilter.PriceInterval max = new WMWaterfallFilter.PriceInterval().withMaxPrice(300);
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER, priceFilter(max, "300"));
        assertNull(priceFilter(max, "299"));

        WMWaterfallFilter.PriceInterval min = new WMWaterfallFilter.PriceInterval().withMinPrice(100);
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER, priceFilter(min, "100"));
        assertNull(priceFilter(min, "0"));
        assertNull(priceFilter(min, "101"));

        // An empty eCPM value filters nothing.
        assertNull(priceFilter("", "200"));
        // Bounds that can't be read leave the entry without a price condition.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_FILTER, priceFilter("{}", "200"));
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_FILTER, priceFilter("not json", "200"));
        // A source price that can't be read gets the same general error as bounds that can't be
        // read.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_FILTER, priceFilter(max, "unknown"));
    }

    @Test
    public void stringAndListValues() {
        WMWaterfallFilter filter = new WMWaterfallFilter("p1");
        filter.push(entry(WMWaterfallFilter.KEY_CHANNEL_ID, "9",
                WMWaterfallFilter.KEY_ADN_PLACEMENT_ID, Arrays.asList("a1", "a2")));
        filter.push(entry(WMWaterfallFilter.KEY_CHANNEL_ID, Collections.singletonList("13"),
                WMWaterfallFilter.KEY_BIDDING_TYPE, Arrays.asList(WMWaterfallFilter.S2S, WMWaterfallFilter.NORMAL)));

        // A list value matches any of its members: a2 is in [a1, a2] on channel 9, so the source
        // error comes back, while a3 is in neither entry and passes.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER, filter.doFilter(source("9", "c2s", "a2", "1")));
        assertNull(filter.doFilter(source("9", "c2s", "a3", "1")));
        // Channel 13 with normal matches the second entry's type list; C2S is not in that list and
        // matches no entry.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER, filter.doFilter(source("13", "normal", "a1", "1")));
        assertNull(filter.doFilter(source("13", "C2S", "a1", "1")));
        // Channel 90 appears in neither entry.
        assertNull(filter.doFilter(source("90", "normal", "a2", "1")));
    }

    @Test
    public void everyConditionOfAnEntryMustMatch() {
        // One entry with three conditions: only a source meeting all of them is filtered, and the
        // error then names the price check.
        WMWaterfallFilter filter = new WMWaterfallFilter("p1");
        filter.push(entry(WMWaterfallFilter.KEY_BIDDING_TYPE, WMWaterfallFilter.C2S,
                WMWaterfallFilter.KEY_ADN_PLACEMENT_ID, "a1",
                WMWaterfallFilter.KEY_E_CPM, new WMWaterfallFilter.PriceInterval().withMaxPrice(300).toString()));

        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER, filter.doFilter(source("9", "c2s", "a1", "400")));
        assertNull(filter.doFilter(source("9", "c2s", "a1", "200")));
        // Changing the bidding type or the adn placement alone lets a 400 source pass.
        assertNull(filter.doFilter(source("9", "s2s", "a1", "400")));
        assertNull(filter.doFilter(source("9", "c2s", "a2", "400")));
    }

    @Test
    public void entryWithNoKeysFiltersEverySourceOfThePlacement() {
        WMWaterfallFilter filter = new WMWaterfallFilter("p1");
        filter.push(entry());

        // An entry with no keys filters each source of p1 with the general error, but a source of
        // p2 passes.
        assertEquals(WindMillError.ERROR_AD_LOAD_NETWORK_FILTER, filter.doFilter(source("9", "c2s", "a1", "1")));
        assertNull(filter.doFilter(new WaterfallFilterData("p2", "9", "c2s", "a1", "1")));
    }

    @Test
    public void passesWhenThereIsNothingToFilterBy() {
        WMWaterfallFilter empty = new WMWaterfallFilter("p1");
        assertNull(empty.doFilter(source("9", "c2s", "a1", "1")));

        // With an empty placement id nothing is filtered, not even a null source.
        WMWaterfallFilter noPlacement = new WMWaterfallFilter("");
        noPlacement.push(entry());
        assertNull(noPlacement.doFilter(new WaterfallFilterData("", "9", "c2s", "a1", "1")));
        assertNull(noPlacement.doFilter(null));
    }
}
