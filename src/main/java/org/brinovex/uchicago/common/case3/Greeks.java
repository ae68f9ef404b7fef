/*
 * Immutable holder of an option's theoretical price, delta and vega. It implements Serializable,
 * so Java serialization can write it as a field of an object being serialized.
 */
package org.brinovex.uchicago.common.case3;

import java.io.Serializable;

public class Greeks implements Serializable {

    public final double theoreticalPrice;
    public final double delta;
    public final double vega;

    public Greeks(double theoreticalPrice, double delta, double vega) {
        this.theoreticalPrice = theoreticalPrice;
        this.delta = delta;
        this.vega = vega;
    }

    @Override
    public String toString() {
        return "Greeks{" +
                "theoreticalPrice=" + theoreticalPrice +
                ", delta=" + delta +
                ", vega=" + vega +
                '}';
    }
}
