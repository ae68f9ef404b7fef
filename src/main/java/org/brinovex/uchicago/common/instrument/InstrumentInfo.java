/*
 * Immutable, serializable pair of an instrument and a signed position count, built per instrument
 * by UChicagoJob.sendInstrumentInfo for the team status report.
 */
package org.brinovex.uchicago.common.instrument;

import java.io.Serializable;

public class InstrumentInfo implements Serializable {

    public final Instrument instrument;
    public final int position;

    public InstrumentInfo(Instrument instrument, int position) {
        this.instrument = instrument;
        this.position = position;
    }

    @Override
    public String toString() {
        return "InstrumentInfo{" +
                "instrument=" + instrument +
                ", position=" + position +
                '}';
    }
}
