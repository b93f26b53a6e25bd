/*
 * Decides whether an ad source loading in a waterfall should be filtered out, by checking its
 * WaterfallFilterData against rule maps held in the inherited stack. doFilter walks a copy of
 * those rules in order. A rule applies when its channelId entry is absent or matches the source's
 * channel. Three private matchers then score the rule's bidding type, network placement id and
 * eCPM conditions as 0 (no usable condition), 1 (match) or 2 (mismatch). The first rule with no
 * score of 2 decides the returned WindMillError, and null means the source is kept. PriceInterval
 * builds the JSON text that the price matcher parses from a rule's eCpm entry.
 */
package com.velrilio.sdk;

import android.text.TextUtils;

import com.velrilio.sdk.models.WMFilter;
import com.velrilio.sdk.models.WaterfallFilterData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * WaterFall 广告过滤类型filter
 */
public class WMWaterfallFilter extends WMFilter {
    /**
     * Placement this filter belongs to; doFilter rejects nothing when it is empty or differs from
     * the data's placement id.
     */
    private String placementID;

    /**
     * Rule-map keys. A value may be a single String compared with equals or a List checked with
     * contains. For biddingType and adnPlacementId any other type scores 0, while a channelId of
     * another type makes doFilter skip the rule.
     */
    public static String KEY_CHANNEL_ID = "channelId";
    public static String KEY_ADN_PLACEMENT_ID = "adnPlacementId";
    public static String KEY_BIDDING_TYPE = "biddingType";
    /**
     * Bidding type strings; a biddingType entry is compared with data.getBidType() by exact
     * equals, so spelling and case must agree.
     */
    public static String C2S = "c2s";
    public static String S2S = "s2s";
    public static String NORMAL = "normal";

    /**
     * Key of the price condition, whose value must be a JSON String such as
     * PriceInterval.toString() produces; filterAdPrice ignores non-String values.
     */
    public static String KEY_E_CPM = "eCpm";

    /**
     * A null or empty placementID gives a filter whose doFilter always returns null.
     */
    public WMWaterfallFilter(String placementID) {
        this.placementID = placementID;
    }


    /**
     * Returns the error naming why the source is filtered, or null to keep it. Rules are tried in
     * stack order, and the first rule whose three scores avoid 2 ends the scan, so a later rule
     * never overrides an earlier hit. Within a rule, a price match gives PRICE_FILTER, else an
     * adnPlacementId match gives SOURCE_FILTER, else a bidding match gives BIDDING_FILTER, else
     * NETWORK_FILTER. Example: rule {biddingType c2s, eCpm {maxPrice 50}} with bid type c2s and
     * price 60 scores 1, 0, 1 and returns PRICE_FILTER.
     */
    @Override
    public WindMillError doFilter(WaterfallFilterData data) {
        // A runtime exception from a rule, a data getter or logging ends the scan and falls
        // through to null, so the source is kept.
        try {
            if (TextUtils.isEmpty(placementID)) {
                return null;
            }
            // With null data or no rules nothing can match.
            if (data == null || stack.isEmpty()) {
                return null;
            }
            // Iterates over a copy of the rules, so changes to stack made while scanning do not
            // alter this pass.
            List<Map<String, Object>> filterQueue = new ArrayList<>(stack);
            // The index i is passed to printFilterInfo so the log identifies which rule fired.
            for (int i = 0, len = filterQueue.size(); i < len; i++) {
                // The comparison does not depend on i; when the placement ids differ every rule is
                // skipped and null is returned.
                if (placementID.equals(data.getPlacementId())) {
                    Map<String, Object> map = filterQueue.get(i);
                    //过滤器未配置ChannelID，默认只过滤Price/AdnPlacementId等
                    Object channelID = map.get(KEY_CHANNEL_ID);
                    // A rule without channelId applies to every channel, leaving the decision to
                    // the three matchers.
                    if (channelID == null) {
                        // biddingType  adnPlacementId eCpm
                        int result_1 = filterAdBiddingType(map, data);
                        int result_2 = filterAdnPlacementID(map, data);
                        int result_3 = filterAdPrice(map, data);

                        /** ----------------------------- 过滤广告源 ----------------------------- **/
                        if (result_1 == 0) {
                            // Any score of 2 falls through every branch without returning, so a
                            // rule with one mismatched condition is skipped and the loop moves to
                            // the next rule.
                            if (result_2 == 0) {
                                if (result_3 == 0) {
                                    // All three scores 0 means the rule has none of the three
                                    // keys, so matching the channel condition alone filters the
                                    // source.
                                    printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_FILTER);
                                    return WindMillError.ERROR_AD_LOAD_NETWORK_FILTER;
                                } else if (result_3 == 1) {
                                    // A price match outranks the bidding and placement conditions.
                                    printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                    return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                }
                            } else if (result_2 == 1) {
                                if (result_3 == 0) {
                                    // Network placement id matched with no price condition;
                                    // reported as a source filter whether or not the bidding type
                                    // also matched.
                                    printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER);
                                    return WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER;
                                } else if (result_3 == 1) {
                                    printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                    return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                }
                            }
                        } else if (result_1 == 1) {
                            if (result_2 == 0) {
                                if (result_3 == 0) {
                                    // Only the bidding type condition is present and matched.
                                    printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER);
                                    return WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER;
                                } else if (result_3 == 1) {
                                    printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                    return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                }
                            } else if (result_2 == 1) {
                                if (result_3 == 0) {
                                    printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER);
                                    return WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER;
                                } else if (result_3 == 1) {
                                    printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                    return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                }
                            }
                        }

                    } else if (channelID instanceof String) {
                        // A String channelId must equal the source's channel exactly, otherwise
                        // the rule is skipped; the same decision table as the channel-less case
                        // follows.
                        if (channelID.equals(data.getChannelId())) {
                            int result_1 = filterAdBiddingType(map, data);
                            int result_2 = filterAdnPlacementID(map, data);
                            int result_3 = filterAdPrice(map, data);

                            /** ----------------------------- 过滤广告源 ----------------------------- **/
                            if (result_1 == 0) {
                                if (result_2 == 0) {
                                    if (result_3 == 0) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_FILTER;
                                    } else if (result_3 == 1) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                    }
                                } else if (result_2 == 1) {
                                    if (result_3 == 0) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER;
                                    } else if (result_3 == 1) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                    }
                                }
                            } else if (result_1 == 1) {
                                if (result_2 == 0) {
                                    if (result_3 == 0) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER;
                                    } else if (result_3 == 1) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                    }
                                } else if (result_2 == 1) {
                                    if (result_3 == 0) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER;
                                    } else if (result_3 == 1) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                    }
                                }
                            }
                        }
                    } else if (channelID instanceof List) {
                        // A List channelId applies when it contains the source's channel.
                        if (((List<?>) channelID).contains(data.getChannelId())) {
                            int result_1 = filterAdBiddingType(map, data);
                            int result_2 = filterAdnPlacementID(map, data);
                            int result_3 = filterAdPrice(map, data);

                            /** ----------------------------- 过滤广告源 ----------------------------- **/
                            if (result_1 == 0) {
                                if (result_2 == 0) {
                                    if (result_3 == 0) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_FILTER;
                                    } else if (result_3 == 1) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                    }
                                } else if (result_2 == 1) {
                                    if (result_3 == 0) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER;
                                    } else if (result_3 == 1) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                    }
                                }
                            } else if (result_1 == 1) {
                                if (result_2 == 0) {
                                    if (result_3 == 0) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_BIDDING_FILTER;
                                    } else if (result_3 == 1) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                    }
                                } else if (result_2 == 1) {
                                    if (result_3 == 0) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_SOURCE_FILTER;
                                    } else if (result_3 == 1) {
                                        printFilterInfo(data, i, WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER);
                                        return WindMillError.ERROR_AD_LOAD_NETWORK_PRICE_FILTER;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no rule produced a verdict, when the placement differs, or after an
        // exception; null keeps the source in the waterfall.
        return null;
    }

    /**
     * 过滤价格
     *
     * @param data
     * @return 1过滤，0不过滤 2 不匹配
     */
    private int filterAdPrice(Map<String, Object> map, WaterfallFilterData data) {
        // Scores 0 when eCpm is absent, not a String, lacks both bounds or cannot be parsed; 2 for
        // an empty String or a price outside the bounds; 1 when the price fits.
        try {
            Object eCPMObject = map.get(KEY_E_CPM);
            if (eCPMObject == null) {
                return 0;
            }
            if (eCPMObject instanceof String) {
                if (TextUtils.isEmpty((String) eCPMObject)) {
                    return 2;
                }
                // The String must hold a JSON object; malformed text throws and is scored 0 by the
                // catch.
                JSONObject jsonObject = new JSONObject(String.valueOf(eCPMObject));
                // -1 is the fallback when a key is missing, so a bound stored as -1 is treated as
                // unset.
                int maxPrice = jsonObject.optInt(PriceInterval.MAX_PRICE, -1);
                int minPrice = jsonObject.optInt(PriceInterval.MIN_PRICE, -1);
                // Both bounds set: equal bounds need an exact price, otherwise the inclusive range
                // min <= price <= max applies. Example: minPrice 10 and maxPrice 50 score price
                // "30" as 1 and "50.5" as 2.
                if (maxPrice != -1 && minPrice != -1) {
                    /** ---------------    min <= price <= max  ---------------- **/
                    if (maxPrice == minPrice) {
                        if (Double.parseDouble(data.getPrice()) == minPrice) {
                            return 1;
                        }
                        return 2;
                    }
                    if (maxPrice > minPrice) {
                        double price = Double.parseDouble(data.getPrice());
                        if (price >= minPrice && price <= maxPrice) {
                            return 1;
                        }
                        return 2;
                    }
                    // A minPrice above maxPrice forms an empty range and always scores 2.
                    return 2;
                } else if (maxPrice != -1) {//  price >= maxPrice
                    // With only maxPrice set it acts as a lower bound: with maxPrice 50, prices
                    // "50" and "80" score 1 and "49.9" scores 2.
                    if (Double.parseDouble(data.getPrice()) >= maxPrice) {
                        return 1;
                    }
                    return 2;
                } else if (minPrice != -1) {//  price <= minPrice
                    // With only minPrice set it acts as an upper bound, and a price of zero or
                    // below never matches: with minPrice 10, "5" scores 1 and "0" scores 2.
                    double price = Double.parseDouble(data.getPrice());
                    if (price <= minPrice && price > 0) {
                        return 1;
                    }
                    return 2;
                }
            }
        } catch (Exception e) {
            // A null or non-numeric price from data lands here and scores 0, so the price
            // condition is ignored rather than counting as a mismatch.
            e.printStackTrace();
        }
        // Also reached when the JSON object has neither bound.
        return 0;
    }

    /**
     * 过滤biddingType 返回值 1 过滤，0 不过滤
     *
     * @param data
     * @return 1 当前条件匹配，0 key null 、2 不匹配
     */
    private int filterAdBiddingType(Map<String, Object> map, WaterfallFilterData data) {
        // Scores 0 when biddingType is absent or of another type, 1 when the source's bid type
        // equals the String or is in the List, 2 otherwise.
        try {
            Object biddingTypeObject = map.get(KEY_BIDDING_TYPE);
            if (biddingTypeObject == null) {
                return 0;
            }
            if (biddingTypeObject instanceof String) {
                if (biddingTypeObject.equals(data.getBidType())) {
                    return 1;
                } else {
                    return 2;
                }
            }
            if (biddingTypeObject instanceof List) {
                if (((List<?>) biddingTypeObject).contains(data.getBidType())) {
                    return 1;
                } else {
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 过滤adnPlacementID
     *
     * @param data
     * @return 1当前条件匹配,0 key null , 2 不匹配
     */
    private int filterAdnPlacementID(Map<String, Object> map, WaterfallFilterData data) {
        // Same scoring as filterAdBiddingType applied to the network placement id; a null id from
        // data scores 2 against a String rule.
        try {
            Object adnPlacementIDObject = map.get(KEY_ADN_PLACEMENT_ID);
            if (adnPlacementIDObject == null) {
                return 0;
            }
            if (adnPlacementIDObject instanceof String) {
                if (adnPlacementIDObject.equals(data.getAdnPlacementId())) {
                    return 1;
                } else {
                    return 2;
                }
            }
            if (adnPlacementIDObject instanceof List) {
                if (((List<?>) adnPlacementIDObject).contains(data.getAdnPlacementId())) {
                    return 1;
                } else {
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Fluent builder for the eCpm rule value: each setter writes an int bound and returns this,
     * and toString renders the JSON text filterAdPrice parses. Setting only withMaxPrice makes
     * that value a lower bound, only withMinPrice an upper bound, and both an inclusive range.
     */
    public static class PriceInterval {
        /**
         * Keys shared with filterAdPrice, so renaming them stops existing rule strings from being
         * read.
         */
        static String MIN_PRICE = "minPrice";
        static String MAX_PRICE = "maxPrice";
        private JSONObject jsonObject;

        public PriceInterval() {
            jsonObject = new JSONObject();
        }

        /**
         * 设置最低过滤价格
         *
         * @param minPrice
         * @return
         */
        public PriceInterval withMinPrice(int minPrice) {
            // Calling the setter again overwrites the earlier bound; passing -1 stores a value
            // filterAdPrice reads as unset.
            try {
                if (jsonObject != null) {
                    jsonObject.put(MIN_PRICE, minPrice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 设置最高过滤价格
         *
         * @param maxPrice
         * @return
         */
        public PriceInterval withMaxPrice(int maxPrice) {
            try {
                if (jsonObject != null) {
                    jsonObject.put(MAX_PRICE, maxPrice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * An empty builder renders "{}", which filterAdPrice parses without bounds and scores 0.
         */
        @Override
        public String toString() {
            if (jsonObject != null) {
                return jsonObject.toString();
            }
            // An empty string stored as an eCpm value scores 2 in filterAdPrice, unlike "{}".
            return "";
        }
    }


}
