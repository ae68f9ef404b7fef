package org.brinovex.uchicago.common.case1;

/**
 * Contains the various exchanges
 */
public enum Exchange {
    /**
     * Each Case1Ticker names one of these as its exchange.
     */
    A,
    B
}
