/*
 * The two kinds of case 2 broker order, private or competitive; toString gives the capitalised
 * display name.
 */
package org.brinovex.uchicago.common.case2;

public enum BrokerOrderType {

    PRIVATE("Private"),
    COMPETITIVE("Competitive");

    public final String fullName;

    private BrokerOrderType(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
