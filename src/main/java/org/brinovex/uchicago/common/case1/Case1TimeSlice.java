/*
 * A case 1 time slice that carries only the per-ticker market prices, which it hands to the base
 * slice.
 */
package org.brinovex.uchicago.common.case1;

import java.util.Map;

import org.brinovex.uchicago.common.timeslice.TimeSlice;

public class Case1TimeSlice extends TimeSlice {

    public Case1TimeSlice(Map<Case1Ticker, Double> marketPrices) {
        super(marketPrices);
    }
}
