// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api;

import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.services.IJobService;
import com.brinovex.freeway.api.services.IPlaybackService;

/**
 * What the host gives one running job: its variables, the signal bus, widgets and services.
 */
public interface IContainer {

    enum NotifyLevel {
    }

    /**
     * Delivers the signal to every running job that subscribed to signals, the sender included.
     */
    void signal(Signal signal);

    void signalWidgets(WidgetSignal signal);

    String getVariable(String name);

    void setVariable(String name, String value);

    IPlaybackService getPlaybackService();

    IJobService getJobService();

    void subscribeToSignals();

    void log(String message);

    void stopJob(String message);

    void failJob(String message);
}
