/*
 * Extends the base instrument record, an instrument and a position, with the greeks for that
 * instrument. toString prints all three fields, labelling the greeks as greek.
 */
package org.brinovex.uchicago.common.case3;

import org.brinovex.uchicago.common.instrument.Instrument;
import org.brinovex.uchicago.common.instrument.InstrumentInfo;

public class Case3InstrumentInfo extends InstrumentInfo {

    public final Greeks greeks;

    public Case3InstrumentInfo(Instrument instrument, int position, Greeks greeks) {
        super(instrument, position);
        this.greeks = greeks;
    }

    @Override
    public String toString() {
        return "Case3InstrumentInfo{" +
                "instrument=" + instrument +
                ", position=" + position +
                ", greek=" + greeks +
                '}';
    }
}
