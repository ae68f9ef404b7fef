// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api.messages;

/**
 * Sent to a running job after one of its variables was changed.
 */
public class ConfigurationChangeSignal extends Signal {

    @Override
    public String toString() {
        return "ConfigurationChangeSignal";
    }
}
