/*
 * Immutable status report for one team: its code, PnL, wealth and per-instrument positions.
 * UChicagoJob.sendInstrumentInfo builds and signals one after every time slice, and
 * TeamStatusWidgetSignal copies its fields and adds a case number.
 */
package org.brinovex.uchicago.common.signal;

import com.brinovex.freeway.api.messages.Signal;

import java.util.List;

import org.brinovex.uchicago.common.instrument.InstrumentInfo;

public class TeamStatusSignal extends Signal {

    public final String teamCode;
    public final double pnl;
    public final double wealth;
    /**
     * Stored as the reference passed in, without a copy.
     */
    public final List<InstrumentInfo> instrumentInfos;

    public TeamStatusSignal(String teamCode, double pnl, double wealth, List<InstrumentInfo> instrumentInfos) {
        this.teamCode = teamCode;
        this.pnl = pnl;
        this.wealth = wealth;
        this.instrumentInfos = instrumentInfos;
    }

    @Override
    public String toString() {
        return "TeamStatusSignal{" +
                "teamCode='" + teamCode + '\'' +
                ", pnl=" + pnl +
                ", wealth=" + wealth +
                ", instrumentInfos=" + instrumentInfos +
                '}';
    }
}
