/*
 * Sentinel slice with null prices; UChicagoJob.onSignal treats it as the end of the round.
 */
package org.brinovex.uchicago.common.timeslice;

public class EndOfCaseTimeSlice extends TimeSlice {

    public EndOfCaseTimeSlice() {
        super(null);
    }

    @Override
    public String toString() {
        return "EndOfCaseTimeSlice";
    }
}
