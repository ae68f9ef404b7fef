// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api;

/**
 * A message from a job to the widgets that show it.
 */
public abstract class WidgetSignal {
}
