/*
 * The single case 3 underlying, whose toString returns its display name, Underlying, rather than
 * the constant name.
 */
package org.brinovex.uchicago.common.case3;

import org.brinovex.uchicago.common.instrument.Instrument;

public enum Case3Ticker implements Instrument {

    UCHIX("Underlying");

    public final String fullName;

    private Case3Ticker(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
