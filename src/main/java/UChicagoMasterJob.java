/*
 * Coordinates a case run. A start signal records the case and round, starts each configured team's
 * job for that case with the round number passed in, and begins playback of the matching
 * recording. Data signals queue time slices, and each timer tick sends at most one queued slice to
 * widgets and to subscribers, so the timer sets the delivery pace. When playback stops mid-case an
 * end-of-case slice is queued, and sending it resets case and round to -1. A stop signal also
 * resets them, after halting playback and the team jobs. Team status signals are forwarded to
 * widgets tagged with the current case number.
 */
import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.messages.ConfigurationChangeSignal;
import com.brinovex.freeway.api.messages.PlaybackSignal;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.brinovex.uchicago.common.Variable;
import org.brinovex.uchicago.common.case3.Case3TeamStatusSignal;
import org.brinovex.uchicago.common.case3.Case3TeamStatusWidgetSignal;
import org.brinovex.uchicago.common.signal.RequestTeamCodesSignal;
import org.brinovex.uchicago.common.signal.StartCaseSignal;
import org.brinovex.uchicago.common.signal.StopCaseSignal;
import org.brinovex.uchicago.common.signal.TeamStatusSignal;
import org.brinovex.uchicago.common.signal.TimeSliceSignal;
import org.brinovex.uchicago.common.timeslice.EndOfCaseTimeSlice;
import org.brinovex.uchicago.common.timeslice.TimeSlice;
import org.brinovex.uchicago.common.widgetsignal.TeamCodesWidgetSignal;
import org.brinovex.uchicago.common.widgetsignal.TeamStatusWidgetSignal;
import org.brinovex.uchicago.common.widgetsignal.TimeSliceWidgetSignal;
import org.brinovex.uchicago.job.signal.DataSignal;
import org.brinovex.uchicago.job.signal.UChicagoSignalProcessor;

import static org.brinovex.uchicago.common.Variable.ROUND_NUMBER;
import static org.brinovex.uchicago.common.Variable.TEAM_CODES;

public class UChicagoMasterJob extends AbstractJob {

    /**
     * Slices waiting for the timer. The DataSignal and PlaybackSignal handlers fill it, onTimer
     * drains one per tick, and a case start clears it so leftovers from an earlier case are never
     * sent.
     */
    private final Queue<TimeSlice> timeSliceQueue = new LinkedList<>();

    /**
     * -1 marks that no case is running. In that state onTimer sends nothing and StopCaseSignal is
     * ignored. Any other value makes StartCaseSignal refuse a new case.
     */
    private int caseNumber = -1;
    private int roundNumber = -1;

    /**
     * Returns to the idle state. It is reached both by an explicit stop and by sending the
     * end-of-case slice.
     */
    private void onCaseFinished() {
        caseNumber = -1;
        roundNumber = -1;
    }

    /**
     * Start and stop must build the same name to reach the same job, e.g. team code TEST and case
     * 2 give TESTCase2Job.1.
     */
    private static String buildJobName(String teamCode, int caseNumber) {
        return teamCode + "Case" + caseNumber + "Job.1";
    }

    /**
     * Playback start and stop share this recording name, e.g. case 2 and round 3 give Case2Round3.
     */
    private static String buildRecordingFileName(int caseNumber, int roundNumber) {
        return "Case" + caseNumber + "Round" + roundNumber;
    }

    /**
     * Pushes the current team code list again so widgets see the value after a configuration
     * change.
     */
    public void onSignal(ConfigurationChangeSignal signal) {
        container.signalWidgets(new TeamCodesWidgetSignal(container.getVariable(TEAM_CODES.var)));
    }

    public void onSignal(StartCaseSignal signal) {
        log("Received " + signal);

        if (caseNumber != -1) {
            log("Currently executing a case, can't start a new case");
            return;
        }

        // Cleared before anything else starts, because slices queued after the last case ended,
        // such as an unsent end-of-case marker, would otherwise be delivered in this case.
        timeSliceQueue.clear();

        caseNumber = signal.caseNumber;
        roundNumber = signal.roundNumber;

        // Every started team job receives the same map, holding the round number as a string.
        Map<String, String> variableMap = new HashMap<>();
        variableMap.put(ROUND_NUMBER.var, String.valueOf(roundNumber));

        // The variable is split on commas without trimming, so a space after a comma becomes part
        // of the code. Codes with no matching installed job are skipped.
        for (String teamCode : container.getVariable(TEAM_CODES.var).split(",")) {
            final String jobName = buildJobName(teamCode, caseNumber);
            if (jobs().getAllJobs().contains(jobName)) {
                jobs().startJob(jobName, variableMap);
            }
        }

        // Playback begins only after every matching team job has been started.
        container.getPlaybackService().playback(buildRecordingFileName(caseNumber, roundNumber));
    }

    public void onSignal(StopCaseSignal signal) {
        log("Received StopCaseSignal");

        if (caseNumber == -1) {
            log("Not currently executing a case, can't stop");
            return;
        }

        // A stop is requested only while playback is still running.
        if (container.getPlaybackService().isPlayingBack()) {
            container.getPlaybackService().stop(buildRecordingFileName(caseNumber, roundNumber));
        }

        for (String teamCode : container.getVariable(TEAM_CODES.var).split(",")) {
            final String jobName = buildJobName(teamCode, caseNumber);
            if (jobs().getAllJobs().contains(jobName)) {
                jobs().stopJob(jobName);
            }
        }

        // The queue may still hold slices after this reset; they stay unsent and are cleared at
        // the next case start.
        onCaseFinished();
    }

    public void onSignal(DataSignal signal) {
        log("Received " + signal);
        // Slices are only queued here, and onTimer decides when they go out. Slices that arrive
        // while no case runs wait until the next start clears them.
        timeSliceQueue.add(signal.timeSlice);
    }

    public void onSignal(TeamStatusSignal signal) {
        log("Received " + signal);

        // A case 3 status carries total delta and vega, so it gets the widget signal type that
        // copies those fields; all other statuses use the base widget signal.
        if (signal instanceof Case3TeamStatusSignal) {
            container.signalWidgets(
                    new Case3TeamStatusWidgetSignal((Case3TeamStatusSignal) signal, caseNumber));
        } else {
            container.signalWidgets(new TeamStatusWidgetSignal(signal, caseNumber));
        }
    }

    public void onSignal(PlaybackSignal signal) {
        // The marker goes behind any data still queued, so every earlier slice is sent before the
        // case closes.
        if (!signal.playingBack && caseNumber != -1) {
            // Playback has stopped during a case: queue the end-of-case marker
            timeSliceQueue.add(new EndOfCaseTimeSlice());
        }
    }

    public void onSignal(RequestTeamCodesSignal signal) {
        container.signalWidgets(new TeamCodesWidgetSignal(container.getVariable(TEAM_CODES.var)));
    }

    /**
     * Only the team codes variable is declared; the round number reaches team jobs through the
     * start map instead.
     */
    public void install(IJobSetup jobSetup) {
        Variable.addVariableToSetup(jobSetup, TEAM_CODES);
    }

    @Override
    public void begin(IContainer container) {
        super.begin(container);

        // Registers the playback processor, subscribes to signals, then pushes the team code list
        // so widgets have it from startup.
        container.getPlaybackService().register(new UChicagoSignalProcessor());
        container.subscribeToSignals();
        container.signalWidgets(new TeamCodesWidgetSignal(container.getVariable(TEAM_CODES.var)));
    }

    @Override
    public void onTimer() {
        // Nothing is sent while no case is running.
        if (caseNumber == -1) {
            return;
        }

        // An empty queue only logs, and the tick is skipped rather than retried.
        if (timeSliceQueue.isEmpty()) {
            log("No TimeSlice available");
        } else {
            final TimeSlice timeSlice = timeSliceQueue.remove();
            // Each slice is stamped with its send time, not the time it was queued.
            final TimeSliceSignal<? extends TimeSlice> timeSliceSignal =
                    new TimeSliceSignal<>(timeSlice, System.currentTimeMillis());

            log("Sending " + timeSliceSignal);
            // The end-of-case marker resets case state and is not shown on widgets, but it is
            // still signalled below like any other slice.
            if (timeSliceSignal.timeSlice instanceof EndOfCaseTimeSlice) {
                onCaseFinished();
            } else {
                container.signalWidgets(new TimeSliceWidgetSignal(caseNumber, timeSlice));
            }
            container.signal(timeSliceSignal);
        }
    }
}
