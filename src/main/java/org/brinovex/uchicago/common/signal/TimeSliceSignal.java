/*
 * Wraps one time slice together with the time at which it was sent.
 */
package org.brinovex.uchicago.common.signal;

import com.brinovex.freeway.api.messages.Signal;

import org.brinovex.uchicago.common.timeslice.TimeSlice;

public class TimeSliceSignal<T extends TimeSlice> extends Signal {

    public final T timeSlice;
    /**
     * Compared with System.currentTimeMillis in UChicagoJob.onSignal; a slice handled more than
     * 1500 ms after this time marks the tick too slow.
     */
    public final long sendTime;

    public TimeSliceSignal(T timeSlice, long sendTime) {
        this.timeSlice = timeSlice;
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        return "TimeSliceSignal{" +
                "timeSlice=" + timeSlice +
                ", sendTime=" + sendTime +
                '}';
    }
}
