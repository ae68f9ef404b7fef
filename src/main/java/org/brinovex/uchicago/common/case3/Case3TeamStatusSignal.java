/*
 * Team status for case 3. It keeps the base team code, profit and loss, wealth and per-instrument
 * list, and adds total delta and total vega. The master job checks for this type and forwards it
 * through the case 3 widget signal so the two totals reach widgets.
 */
package org.brinovex.uchicago.common.case3;

import java.util.List;

import org.brinovex.uchicago.common.instrument.InstrumentInfo;
import org.brinovex.uchicago.common.signal.TeamStatusSignal;

public class Case3TeamStatusSignal extends TeamStatusSignal {

    public final double totalDelta;
    public final double totalVega;

    /**
     * The totals are stored as given; nothing here sums them from the instrument list.
     */
    public Case3TeamStatusSignal(String teamCode, double pnl, double wealth,
                                 List<InstrumentInfo> instrumentInfos, double totalDelta, double totalVega) {
        super(teamCode, pnl, wealth, instrumentInfos);
        this.totalDelta = totalDelta;
        this.totalVega = totalVega;
    }

    @Override
    public String toString() {
        return "Case3TeamStatusSignal{" +
                "teamCode='" + teamCode + '\'' +
                ", pnl=" + pnl +
                ", wealth=" + wealth +
                ", instrumentInfos=" + instrumentInfos +
                ", totalDelta=" + totalDelta +
                ", totalVega=" + totalVega +
                '}';
    }
}
