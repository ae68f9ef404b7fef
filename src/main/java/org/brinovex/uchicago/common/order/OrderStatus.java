/*
 * Outcome of processing an order; toString returns the capitalized display name rather than the
 * constant name.
 */
package org.brinovex.uchicago.common.order;

public enum OrderStatus {

    FILLED("Filled"),
    PARTIAL("Partial"),
    REJECTED("Rejected");

    public final String fullName;

    OrderStatus(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
