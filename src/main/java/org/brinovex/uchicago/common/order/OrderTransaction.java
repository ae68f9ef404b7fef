/*
 * Result of processing one order. The fill constructor derives FILLED or PARTIAL from the filled
 * quantity, while the reject constructor always sets REJECTED with zero fill and a reason.
 */
package org.brinovex.uchicago.common.order;

public class OrderTransaction {

    public final Order order;
    public final int filledQuantity;
    public final OrderStatus status;
    public final RejectReason rejectReason;

    public OrderTransaction(Order order, int filledQuantity) {
        this.order = order;
        this.filledQuantity = filledQuantity;
        // Only exact equality counts as FILLED: 10 ordered and 10 filled is FILLED, but 7 or 0
        // filled is PARTIAL.
        this.status = (filledQuantity == order.quantity) ? OrderStatus.FILLED : OrderStatus.PARTIAL;
        this.rejectReason = null;
    }

    public OrderTransaction(Order order, RejectReason rejectReason) {
        this.order = order;
        this.filledQuantity = 0;
        this.status = OrderStatus.REJECTED;
        this.rejectReason = rejectReason;
    }

    @Override
    public String toString() {
        return "OrderTransaction{" +
                "order=" + order +
                ", filledQuantity=" + filledQuantity +
                ", status=" + status +
                ", rejectReason=" + rejectReason +
                '}';
    }
}
