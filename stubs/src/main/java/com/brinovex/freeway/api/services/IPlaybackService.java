// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.messages.Signal;

/**
 * Plays a recording back as signals, one line at a time, through the registered processor.
 */
public interface IPlaybackService {

    /**
     * Turns signals into recording lines and back.
     */
    interface ISignalProcessor {

        String asString(Signal signal);

        Signal fromString(String signal);
    }

    void register(ISignalProcessor processor);

    void playback(String name);

    void stop(String name);

    boolean isPlayingBack();
}
