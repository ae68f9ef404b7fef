/*
 * Immutable pair of bid and offer prices, with a toString that lists both; nothing here enforces
 * any order between the two.
 */
package org.brinovex.uchicago.common.case3;

public class Market {

    public final double bid;
    public final double offer;

    public Market(double bid, double offer) {
        this.bid = bid;
        this.offer = offer;
    }

    @Override
    public String toString() {
        return "Market{" +
                "bid=" + bid +
                ", offer=" + offer +
                '}';
    }
}
