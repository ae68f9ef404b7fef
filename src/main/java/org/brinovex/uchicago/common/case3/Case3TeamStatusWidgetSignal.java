/*
 * Widget form of a case 3 team status. The base widget signal takes the status and the case
 * number, and the two totals are copied from the status so widgets can show them. The master job
 * passes its current case number, which is -1 when no case is running.
 */
package org.brinovex.uchicago.common.case3;

import org.brinovex.uchicago.common.widgetsignal.TeamStatusWidgetSignal;

public class Case3TeamStatusWidgetSignal extends TeamStatusWidgetSignal {

    public final double totalDelta;
    public final double totalVega;

    public Case3TeamStatusWidgetSignal(Case3TeamStatusSignal signal, int caseNumber) {
        super(signal, caseNumber);
        this.totalDelta = signal.totalDelta;
        this.totalVega = signal.totalVega;
    }

    @Override
    public String toString() {
        return "Case3TeamStatusWidgetSignal{" +
                "teamCode='" + teamCode + '\'' +
                ", pnl=" + pnl +
                ", wealth=" + wealth +
                ", instrumentInfos=" + instrumentInfos +
                ", caseNumber=" + caseNumber +
                ", totalDelta=" + totalDelta +
                ", totalVega=" + totalVega +
                '}';
    }
}
