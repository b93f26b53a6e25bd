package com.velrilio.sdk;

/**
 * The reasons for which a filter keeps an ad source out of the waterfall.
 */
public enum WindMillError {
    ERROR_AD_LOAD_NETWORK_FILTER,
    ERROR_AD_LOAD_NETWORK_PRICE_FILTER,
    ERROR_AD_LOAD_NETWORK_SOURCE_FILTER,
    ERROR_AD_LOAD_NETWORK_BIDDING_FILTER
}
