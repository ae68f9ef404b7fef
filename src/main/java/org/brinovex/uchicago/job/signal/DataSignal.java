/*
 * Wraps one TimeSlice in a Signal so that playback data can be passed as a signal, with the slice
 * exposed as a public final field.
 */
package org.brinovex.uchicago.job.signal;

import com.brinovex.freeway.api.messages.Signal;

import org.brinovex.uchicago.common.timeslice.TimeSlice;

/**
 * Signal wrapper for {@link TimeSlice}s
 */
public class DataSignal extends Signal {

	public final TimeSlice timeSlice;

	public DataSignal(TimeSlice timeSlice) {
		this.timeSlice = timeSlice;
	}

	@Override
	public String toString() {
		return "DataSignal{" + "timeSlice=" + timeSlice + '}';
	}

}
