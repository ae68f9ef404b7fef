/*
 * Call or put. toString returns the capitalised name that Case3Option uses in its display.
 */
package org.brinovex.uchicago.common.case3;

public enum OptionType {

    CALL("Call"),
    PUT("Put");

    public final String fullName;

    OptionType(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
