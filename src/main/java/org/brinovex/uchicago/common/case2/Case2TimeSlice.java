/*
 * A case 2 time slice that pairs the market price of each ticker with one broker order, and
 * toString prints both.
 */
package org.brinovex.uchicago.common.case2;

import java.util.Map;

import org.brinovex.uchicago.common.timeslice.TimeSlice;

public class Case2TimeSlice extends TimeSlice {

    public final BrokerOrder brokerOrder;

    /**
     * The prices go to the base slice, which holds the marketPrices field that toString reads; the
     * order is stored as given.
     */
    public Case2TimeSlice(Map<Case2Ticker, Double> marketPrices, BrokerOrder brokerOrder) {
        super(marketPrices);
        this.brokerOrder = brokerOrder;
    }

    @Override
    public String toString() {
        return "Case2TimeSlice{" +
                "marketPrices=" + marketPrices +
                ", brokerOrder=" + brokerOrder +
                '}';
    }
}
