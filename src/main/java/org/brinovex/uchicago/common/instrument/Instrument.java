/*
 * Marker interface with no methods, used as the key type for positions, prices and orders.
 */
package org.brinovex.uchicago.common.instrument;

public interface Instrument {
}
