/*
 * Framework Signal with no fields, whose toString returns just its name.
 */
package org.brinovex.uchicago.common.signal;

import com.brinovex.freeway.api.messages.Signal;

public class StopCaseSignal extends Signal {

    @Override
    public String toString() {
        return "StopCaseSignal";
    }
}
