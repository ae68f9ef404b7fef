// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api.messages;

/**
 * Sent when a recording's playback starts (true) and when it ends (false).
 */
public class PlaybackSignal extends Signal {

    public final boolean playingBack;

    public PlaybackSignal(boolean playingBack) {
        this.playingBack = playingBack;
    }

    @Override
    public String toString() {
        return "PlaybackSignal{playingBack=" + playingBack + '}';
    }
}
