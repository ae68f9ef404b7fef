/*
 * Serializable base for per-tick market data: a map from instrument to price that
 * UChicagoJob.preOnTick copies into its price table before onTick runs.
 */
package org.brinovex.uchicago.common.timeslice;

import java.io.Serializable;
import java.util.Map;

import org.brinovex.uchicago.common.instrument.Instrument;

public abstract class TimeSlice implements Serializable {

    /**
     * Null in EndOfCaseTimeSlice, which onSignal never passes to preOnTick.
     */
    public final Map<? extends Instrument, Double> marketPrices;

    protected TimeSlice(Map<? extends Instrument, Double> marketPrices) {
        this.marketPrices = marketPrices;
    }

    @Override
    public String toString() {
        return "TimeSlice{" +
                "marketPrices=" + marketPrices +
                '}';
    }
}
