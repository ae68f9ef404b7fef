/*
 * The six case 3 options: a call and a put at each of the strikes 80, 100 and 120, each built from
 * its type and strike.
 */
package org.brinovex.uchicago.common.case3;

import org.brinovex.uchicago.common.instrument.Instrument;

import static org.brinovex.uchicago.common.case3.OptionType.CALL;
import static org.brinovex.uchicago.common.case3.OptionType.PUT;

public enum Case3Option implements Instrument {

    CALL_80(CALL, 80),
    CALL_100(CALL, 100),
    CALL_120(CALL, 120),
    PUT_80(PUT, 80),
    PUT_100(PUT, 100),
    PUT_120(PUT, 120);

    public final OptionType type;
    public final double strike;

    private Case3Option(OptionType type, double strike) {
        this.type = type;
        this.strike = strike;
    }

    @Override
    public String toString() {
        // Prints the strike as a double followed by the type's display name, e.g. CALL_80 shows as
        // 80.0 Call.
        return strike + " " + type;
    }

}
