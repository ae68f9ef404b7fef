/*
 * The three counterparties, A to C, that a case 2 broker order can name.
 */
package org.brinovex.uchicago.common.case2;

public enum CounterParty {
    A,
    B,
    C
}
