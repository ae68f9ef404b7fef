// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api.messages;

/**
 * A message from one job to the jobs that subscribed to signals.
 */
public abstract class Signal {
}
