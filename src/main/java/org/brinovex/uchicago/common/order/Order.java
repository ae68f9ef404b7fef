/*
 * Immutable, serializable order for an instrument at a price, with a signed quantity where
 * positive buys and negative sells. combineOrder merges orders for the same instrument by summing
 * quantities, and QUANTITY_COMPARATOR sorts them by descending quantity before processing.
 */
package org.brinovex.uchicago.common.order;

import java.io.Serializable;
import java.util.Comparator;

import org.brinovex.uchicago.common.instrument.Instrument;

public class Order implements Serializable {

    public static final QuantityComparator QUANTITY_COMPARATOR = new QuantityComparator();

    public final Instrument instrument;
    public final int quantity;
    public final double price;

    public Order(Instrument instrument, int quantity, double price) {
        this.instrument = instrument;
        this.quantity = quantity;
        this.price = price;
    }

    /**
     * Keeps this order's instrument and price and ignores the other's price: 5 at 10.0 combined
     * with -2 at 11.0 gives 3 at 10.0. A null other returns this unchanged.
     */
    public Order combineOrder(Order other) {
        return other == null ? this :
                new Order(
                        instrument,
                        quantity + other.quantity,
                        price
                );
    }

    private static class QuantityComparator implements Comparator<Order> {

        @Override
        public int compare(Order o1, Order o2) {
            // Comparing o2 before o1 gives descending order, so quantities 10, -4, 3 sort as 10,
            // 3, -4.
            return Integer.compare(o2.quantity, o1.quantity);
        }
    }

    @Override
    public String toString() {
        return "Order{" +
                "instrument=" + instrument +
                ", quantity=" + quantity +
                ", price=" + price +
                '}';
    }
}
