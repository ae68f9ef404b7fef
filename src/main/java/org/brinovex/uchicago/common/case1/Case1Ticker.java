/*
 * Names the four case 1 instruments, each paired with exchange A or B. toString returns the full
 * name rather than the constant name, so displays and logs show the full name.
 */
package org.brinovex.uchicago.common.case1;

import org.brinovex.uchicago.common.instrument.Instrument;

public enum Case1Ticker implements Instrument {

    NAPA("Napchat A", Exchange.A),
    NAPB("Napchat B", Exchange.B),
    YBERA("Youber A", Exchange.A),
    YBERB("Youber B", Exchange.B);

    public final String fullName;
    public final Exchange exchange;

    private Case1Ticker(String fullName, Exchange exchange) {
        this.fullName = fullName;
        this.exchange = exchange;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
