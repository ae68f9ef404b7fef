/*
 * A case 3 time slice that bundles the underlying's market prices with the greeks for each option
 * and one order. The base slice holds the prices, and toString prints all three.
 */
package org.brinovex.uchicago.common.case3;

import java.util.Map;

import org.brinovex.uchicago.common.order.Order;
import org.brinovex.uchicago.common.timeslice.TimeSlice;

public class Case3TimeSlice extends TimeSlice {

    public final Map<Case3Option, Greeks> greeksMap;
    public final Order order;

    /**
     * Prices are keyed by the underlying ticker, while the greeks are keyed by option.
     */
    public Case3TimeSlice(Map<Case3Ticker, Double> marketPrices, Map<Case3Option, Greeks> greeksMap,
                          Order order) {
        super(marketPrices);
        this.greeksMap = greeksMap;
        this.order = order;
    }

    @Override
    public String toString() {
        return "Case3TimeSlice{" +
                "marketPrices=" + marketPrices +
                ", greeksMap=" + greeksMap +
                ", order=" + order +
                '}';
    }
}
