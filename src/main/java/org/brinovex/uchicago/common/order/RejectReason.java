/*
 * Reasons that a REJECTED OrderTransaction carries in its rejectReason field.
 */
package org.brinovex.uchicago.common.order;

public enum RejectReason {

    ORDER_QUANTITY_LIMIT,
    ORDERING_PROHIBITED,
    ILLEGAL_SHORT_SELL,
    ORDERING_SUSPENDED,
    INCREASING_DELTA
}
