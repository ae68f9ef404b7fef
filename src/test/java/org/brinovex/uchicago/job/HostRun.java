package org.brinovex.uchicago.job;

import com.brinovex.freeway.host.Host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The stand-in host as its main joins it: the master job started, the given team jobs installed,
 * and all that it prints kept.
 */
public class HostRun {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Path recordings;
    public final Host host;

    public HostRun(Path recordings, Class<?>... teamJobs) throws Exception {
        this.recordings = recordings;
        host = new Host(new PrintStream(printed, true, "UTF-8"), recordings);
        host.install("UChicagoMasterJob");
        for (Class<?> teamJob : teamJobs) {
            host.install(teamJob.getName());
        }
        host.startJob("UChicagoMasterJob.1", new HashMap<String, String>());
    }

    /**
     * Writes the round's recording and starts the case; each tick then plays one line.
     */
    public void start(int caseNumber, int roundNumber, String... lines) throws IOException {
        Files.write(recordings.resolve("Case" + caseNumber + "Round" + roundNumber), Arrays.asList(lines),
                StandardCharsets.UTF_8);
        host.command("start " + caseNumber + " " + roundNumber);
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) {
            host.tick();
        }
    }

    public String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    public int count(String text) {
        return printed().split(Pattern.quote(text), -1).length - 1;
    }
}
