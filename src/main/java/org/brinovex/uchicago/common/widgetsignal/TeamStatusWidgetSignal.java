/*
 * Widget-side copy of a TeamStatusSignal, tagged with a case number. The constructor reads every
 * field of the given signal, so that signal must not be null. The instrumentInfos list is shared
 * with the source signal rather than copied.
 */
package org.brinovex.uchicago.common.widgetsignal;

import com.brinovex.freeway.api.WidgetSignal;

import java.util.List;

import org.brinovex.uchicago.common.instrument.InstrumentInfo;
import org.brinovex.uchicago.common.signal.TeamStatusSignal;

public class TeamStatusWidgetSignal extends WidgetSignal {

    public final String teamCode;
    public final double pnl;
    public final double wealth;
    public final List<InstrumentInfo> instrumentInfos;
    public final int caseNumber;

    public TeamStatusWidgetSignal(TeamStatusSignal signal, int caseNumber) {
        this.teamCode = signal.teamCode;
        this.pnl = signal.pnl;
        this.wealth = signal.wealth;
        this.instrumentInfos = signal.instrumentInfos;
        // The case number comes from the caller, because TeamStatusSignal has no such field.
        this.caseNumber = caseNumber;
    }

    @Override
    public String toString() {
        return "TeamStatusWidgetSignal{" +
                "teamCode='" + teamCode + '\'' +
                ", pnl=" + pnl +
                ", wealth=" + wealth +
                ", instrumentInfos=" + instrumentInfos +
                ", caseNumber=" + caseNumber +
                '}';
    }
}
