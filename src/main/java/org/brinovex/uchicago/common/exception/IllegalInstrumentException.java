/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package org.brinovex.uchicago.common.exception;

public class IllegalInstrumentException extends RuntimeException {

    public IllegalInstrumentException(String msg) {
        super(msg);
    }
}
