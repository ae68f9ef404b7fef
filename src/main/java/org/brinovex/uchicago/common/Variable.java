/*
 * Lists the job variables, each with the name, description, type and default that a job setup
 * needs. addVariableToSetup copies one entry's four fields into the setup.
 */
package org.brinovex.uchicago.common;

import com.brinovex.freeway.api.IJobSetup;

public enum Variable {

    TEAM_CODE("team code", "Contestant's team code", "String", ""),
    /**
     * With the default of TEST there is one team until the variable is configured; the master job
     * splits this value on commas.
     */
    TEAM_CODES("team codes", "Comma separated list of team codes", "String", "TEST"),
    ROUND_NUMBER("round number", "", "", "");

    public final String var;
    public final String desc;
    public final String type;
    public final String def;

    private Variable(String var, String desc, String type, String def) {
        this.var = var;
        this.desc = desc;
        this.type = type;
        this.def = def;
    }

    public static void addVariableToSetup(IJobSetup setup, Variable variable) {
        setup.addVariable(variable.var, variable.desc, variable.type, variable.def);
    }
}
