/*
 * The five case 2 instruments, each with a descriptive name. toString returns that name instead of
 * the constant, e.g. UCX prints as Index.
 */
package org.brinovex.uchicago.common.case2;

import org.brinovex.uchicago.common.instrument.Instrument;

public enum Case2Ticker implements Instrument {

    UCX("Index"),
    JLG("Jewelry and Luxury Goods"),
    ML("Mortgage Lender"),
    OIL("Oil Company"),
    WTR("Water Company");

    public final String fullName;

    private Case2Ticker(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
