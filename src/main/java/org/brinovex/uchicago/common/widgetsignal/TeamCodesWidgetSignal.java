/*
 * Immutable widget signal carrying the team codes as one string.
 */
package org.brinovex.uchicago.common.widgetsignal;

import com.brinovex.freeway.api.WidgetSignal;

public class TeamCodesWidgetSignal extends WidgetSignal {

    public final String teamCodes;

    public TeamCodesWidgetSignal(String teamCodes) {
        this.teamCodes = teamCodes;
    }

    @Override
    public String toString() {
        return "TeamCodesWidgetSignal{" +
                "teamCodes='" + teamCodes + '\'' +
                '}';
    }
}
