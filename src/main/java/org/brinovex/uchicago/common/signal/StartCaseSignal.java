/*
 * Signal carrying a case number and a round number; unlike the other signals here, its fields are
 * public and mutable.
 */
package org.brinovex.uchicago.common.signal;

import com.brinovex.freeway.api.messages.Signal;

public class StartCaseSignal extends Signal {

    public int caseNumber;
    public int roundNumber;

    public StartCaseSignal(int caseNumber, int roundNumber) {
        this.caseNumber = caseNumber;
        this.roundNumber = roundNumber;
    }

    @Override
    public String toString() {
        return "StartCaseSignal{" +
                "caseNumber=" + caseNumber +
                ", roundNumber='" + roundNumber + '\'' +
                '}';
    }
}
