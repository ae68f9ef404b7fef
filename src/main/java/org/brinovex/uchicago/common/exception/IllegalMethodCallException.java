/*
 * Unchecked exception; UChicagoJob.order throws it when called outside the ordering window.
 */
package org.brinovex.uchicago.common.exception;

public class IllegalMethodCallException extends RuntimeException {

    public IllegalMethodCallException(String msg) {
        super(msg);
    }
}
