/*
 * Framework Signal with no fields; its type alone is the message.
 */
package org.brinovex.uchicago.common.signal;

import com.brinovex.freeway.api.messages.Signal;

public class RequestTeamCodesSignal extends Signal {
}
