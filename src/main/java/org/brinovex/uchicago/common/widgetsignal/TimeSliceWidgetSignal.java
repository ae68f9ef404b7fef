/*
 * Widget signal pairing a case number with a plain TimeSlice; unlike TimeSliceSignal it is not
 * generic and has no send time.
 */
package org.brinovex.uchicago.common.widgetsignal;

import com.brinovex.freeway.api.WidgetSignal;

import org.brinovex.uchicago.common.timeslice.TimeSlice;

public class TimeSliceWidgetSignal extends WidgetSignal {

    public final int caseNumber;
    public final TimeSlice timeSlice;

    public TimeSliceWidgetSignal(int caseNumber, TimeSlice timeSlice) {
        this.caseNumber = caseNumber;
        this.timeSlice = timeSlice;
    }

    @Override
    public String toString() {
        return "TimeSliceWidgetSignal{" +
                "caseNumber=" + caseNumber +
                ", timeSlice=" + timeSlice +
                '}';
    }
}
