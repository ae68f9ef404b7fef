/*
 * A case 2 order that adds a counterparty and a private or competitive type to the instrument,
 * quantity and price held by the base order. toString lists all five fields.
 */
package org.brinovex.uchicago.common.case2;

import org.brinovex.uchicago.common.order.Order;

public class BrokerOrder extends Order {

    public final CounterParty counterParty;
    public final BrokerOrderType type;

    /**
     * The type argument comes before counterParty, the reverse of the order toString prints them
     * in.
     */
    public BrokerOrder(Case2Ticker instrument, int quantity, double price, BrokerOrderType type,
                       CounterParty counterParty) {
        super(instrument, quantity, price);
        this.counterParty = counterParty;
        this.type = type;
    }

    @Override
    public String toString() {
        return "BrokerOrder{" +
                "instrument=" + instrument +
                ", quantity=" + quantity +
                ", price=" + price +
                ", counterParty=" + counterParty +
                ", type=" + type +
                '}';
    }
}
