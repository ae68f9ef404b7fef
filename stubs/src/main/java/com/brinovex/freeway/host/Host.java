// Stand-in for the hosting platform: a small host that installs, starts and runs the jobs.
package com.brinovex.freeway.host;

import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.ConfigurationChangeSignal;
import com.brinovex.freeway.api.messages.PlaybackSignal;
import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.services.IJobService;
import com.brinovex.freeway.api.services.IPlaybackService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brinovex.uchicago.common.signal.RequestTeamCodesSignal;
import org.brinovex.uchicago.common.signal.StartCaseSignal;
import org.brinovex.uchicago.common.signal.StopCaseSignal;

/**
 * Runs jobs on one thread: commands, signals, playback and timer ticks. Everything it prints goes
 * to one stream.
 */
public class Host implements IJobService, IPlaybackService {

    private static final String COMMANDS = "commands: start CASE ROUND | stop | codes"
            + " | set JOB NAME=VALUE | quit";

    private final PrintStream out;
    private final Path recordings;
    private final Map<String, Class<? extends AbstractJob>> installed = new LinkedHashMap<>();
    /**
     * Per installed job: its declared defaults, overridden by the values set by command.
     */
    private final Map<String, Map<String, String>> variables = new LinkedHashMap<>();
    private final Map<String, Container> running = new LinkedHashMap<>();
    private final Queue<Signal> pending = new LinkedList<>();
    private boolean delivering;
    private ISignalProcessor processor;
    private BufferedReader playing;

    public Host(PrintStream out, Path recordings) {
        this.out = out;
        this.recordings = recordings;
    }

    /**
     * Loads the job's class and learns its variables. The job is named after the class, so class
     * ABCCase1Job is job "ABCCase1Job.1".
     */
    public String install(String className) throws ReflectiveOperationException {
        Class<? extends AbstractJob> type = Class.forName(className).asSubclass(AbstractJob.class);
        String name = type.getSimpleName() + ".1";
        Map<String, String> defaults = new TreeMap<>();
        IJobSetup setup = (var, description, varType, value) -> defaults.put(var, value);
        type.newInstance().install(setup);
        installed.put(name, type);
        variables.put(name, defaults);
        return name;
    }

    @Override
    public Collection<String> getAllJobs() {
        return installed.keySet();
    }

    @Override
    public void startJob(String name, Map<String, String> given) {
        Container container = new Container(name);
        container.variables.putAll(variables.get(name));
        container.variables.putAll(given);
        running.put(name, container);
        out.println(name + " started with " + container.variables);
        run(container, () -> {
            container.job = installed.get(name).newInstance();
            container.job.begin(container);
        });
    }

    @Override
    public void stopJob(String name) {
        Container container = running.get(name);
        if (container != null) {
            end(container, "stopped");
        }
    }

    /**
     * Queues the signal for every subscribed job. A signal sent while another is being delivered
     * waits its turn.
     */
    public void signal(Signal signal) {
        pending.add(signal);
        if (delivering) {
            return;
        }
        delivering = true;
        try {
            while (!pending.isEmpty()) {
                Signal next = pending.remove();
                for (Container container : new ArrayList<>(running.values())) {
                    if (container.subscribed && container.isRunning()) {
                        deliver(container, next);
                    }
                }
            }
        } finally {
            delivering = false;
        }
    }

    /**
     * Calls the job's onSignal method whose parameter is the nearest class of the signal.
     */
    private void deliver(Container container, Signal signal) {
        for (Class<?> type = signal.getClass(); type != null; type = type.getSuperclass()) {
            final Method handler;
            try {
                handler = container.job.getClass().getMethod("onSignal", type);
            } catch (NoSuchMethodException e) {
                continue;
            }
            run(container, () -> handler.invoke(container.job, signal));
            return;
        }
    }

    /**
     * Plays the recording's next line, then calls onTimer on each running job.
     */
    public void tick() {
        if (playing != null) {
            playNextLine();
        }
        for (Container container : new ArrayList<>(running.values())) {
            if (container.isRunning()) {
                run(container, container.job::onTimer);
            }
        }
    }

    @Override
    public void register(ISignalProcessor processor) {
        this.processor = processor;
    }

    /**
     * Signals a PlaybackSignal(true), then the recording's lines, one a tick, through the
     * registered processor, then a PlaybackSignal(false).
     */
    @Override
    public void playback(String name) {
        signal(new PlaybackSignal(true));
        try {
            playing = Files.newBufferedReader(recordings.resolve(name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            out.println("playback: cannot read recording " + name + ": " + e);
            signal(new PlaybackSignal(false));
        }
    }

    /**
     * Signals the recording's next line that converts to a signal, or ends the playback after its
     * last line.
     */
    private void playNextLine() {
        try {
            String line = playing.readLine();
            if (line == null) {
                stop(null);
            } else {
                Signal signal = processor.fromString(line);
                if (signal != null) {
                    signal(signal);
                }
            }
        } catch (IOException | RuntimeException e) {
            out.println("playback: cannot play the recording: " + e);
            stop(null);
        }
    }

    @Override
    public void stop(String name) {
        if (playing != null) {
            try {
                playing.close();
            } catch (IOException e) {
                out.println("playback: " + e);
            }
            playing = null;
            signal(new PlaybackSignal(false));
        }
    }

    @Override
    public boolean isPlayingBack() {
        return playing != null;
    }

    /**
     * Runs one command line; returns false once the host has quit.
     */
    public boolean command(String line) {
        String[] words = line.trim().split(" ", 3);
        try {
            switch (words[0]) {
                case "start":
                    signal(new StartCaseSignal(Integer.parseInt(words[1]), Integer.parseInt(words[2])));
                    return true;
                case "stop":
                    signal(new StopCaseSignal());
                    return true;
                case "codes":
                    signal(new RequestTeamCodesSignal());
                    return true;
                case "set":
                    set(words[1], words[2].split("=", 2));
                    return true;
                case "quit":
                    for (Container container : new ArrayList<>(running.values())) {
                        end(container, "stopped");
                    }
                    return false;
            }
        } catch (RuntimeException e) {
            // a command with missing or bad arguments
        }
        out.println(COMMANDS);
        return true;
    }

    private void set(String name, String[] assignment) {
        variables.get(name).put(assignment[0], assignment[1]);
        Container container = running.get(name);
        if (container != null) {
            container.variables.put(assignment[0], assignment[1]);
            deliver(container, new ConfigurationChangeSignal());
        }
    }

    private interface Action {
        void run() throws Exception;
    }

    /**
     * Runs a job's code; an exception from it is printed and fails the job.
     */
    private void run(Container container, Action action) {
        try {
            action.run();
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            cause.printStackTrace(out);
            fail(container, String.valueOf(cause));
        }
    }

    private void end(Container container, String how) {
        running.remove(container.name);
        container.job.end(container);
        out.println(container.name + " " + how);
    }

    private void fail(Container container, String message) {
        if (running.remove(container.name, container)) {
            out.println(container.name + " failed: " + message);
        }
    }

    /**
     * What one running job is given.
     */
    private final class Container implements IContainer {

        private final String name;
        private final Map<String, String> variables = new TreeMap<>();
        private AbstractJob job;
        private boolean subscribed;

        private Container(String name) {
            this.name = name;
        }

        /**
         * False once this job has stopped or failed, even if its name was started again.
         */
        private boolean isRunning() {
            return running.get(name) == this;
        }

        @Override
        public void signal(Signal signal) {
            Host.this.signal(signal);
        }

        @Override
        public void signalWidgets(WidgetSignal signal) {
            out.println("widget: " + signal);
        }

        @Override
        public String getVariable(String name) {
            return variables.get(name);
        }

        @Override
        public void setVariable(String name, String value) {
            variables.put(name, value);
        }

        @Override
        public IPlaybackService getPlaybackService() {
            return Host.this;
        }

        @Override
        public IJobService getJobService() {
            return Host.this;
        }

        @Override
        public void subscribeToSignals() {
            subscribed = true;
        }

        @Override
        public void log(String message) {
            out.println(name + ": " + message);
        }

        @Override
        public void stopJob(String message) {
            if (isRunning()) {
                end(this, "stopped: " + message);
            }
        }

        @Override
        public void failJob(String message) {
            fail(this, message);
        }
    }

    /**
     * Installs the named job classes, starts the first, then runs the commands typed on standard
     * input and a timer tick every second, on this one thread.
     */
    public static void main(String[] args) throws Exception {
        Host host = new Host(System.out, Paths.get("recordings"));
        for (String className : args) {
            host.install(className);
        }
        host.startJob(host.getAllJobs().iterator().next(), new TreeMap<String, String>());

        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.currentTimeMillis() + 1000;
        while (true) {
            long wait = nextTick - System.currentTimeMillis();
            if (wait <= 0) {
                host.tick();
                nextTick += 1000;
                continue;
            }
            String line = lines.poll(wait, TimeUnit.MILLISECONDS);
            if (line != null && !host.command(line)) {
                return;
            }
        }
    }
}
