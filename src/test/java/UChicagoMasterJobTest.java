import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.brinovex.uchicago.job.HostRun;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The master job in the stand-in host, with the example team jobs installed.
 */
public class UChicagoMasterJobTest {

    /**
     * The stop check compares the exact end of the output, so it must use the separator that the
     * printing stream writes after each line.
     */
    private static final String NL = System.lineSeparator();
    /**
     * The fields are the case number and then, in the order the signal processor test reads them,
     * the prices of Napchat A, Napchat B, Youber A and Youber B.
     */
    private static final String CASE1_LINE = "1;100.0;101.5;50.0;49.2";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HostRun run;

    @Before
    public void setUp() throws Exception {
        // HostRun already starts the master job, so the codes widget has been printed once before
        // any test command runs.
        run = new HostRun(folder.getRoot().toPath(), TESTCase1Job.class, TESTCase3Job.class);
    }

    @Test
    public void showsTheTeamCodesOnBeginOnRequestAndAfterAChange() {
        assertEquals(1, run.count("widget: TeamCodesWidgetSignal{teamCodes='TEST'}"));
        run.host.command("codes");
        // The "codes" command prints the widget a second time with the same value.
        assertEquals(2, run.count("widget: TeamCodesWidgetSignal{teamCodes='TEST'}"));
        run.host.command("set UChicagoMasterJob.1 team codes=TEST,ABC");
        // Changing the team codes variable prints the widget again with the new list.
        assertEquals(1, run.count("widget: TeamCodesWidgetSignal{teamCodes='TEST,ABC'}"));
    }

    @Test
    public void startsEachListedTeamWithAJobAndPlaysTheRoundOnce() throws Exception {
        run.host.command("set UChicagoMasterJob.1 team codes=ABC,TEST");
        // This writes a round 2 recording, and the started team job reports round number 2 among
        // its variables.
        run.start(1, 2, CASE1_LINE);
        // This second start comes while case 1 is still running, so it is refused and printed
        // once.
        run.host.command("start 1 1");
        // One tick plays the single recorded line, which gives exactly one DataSignal.
        run.tick(1);
        assertEquals(1, run.count("TESTCase1Job.1 started with {round number=2, team code=}"));
        assertEquals(1, run.count("Received DataSignal"));
        assertEquals(1, run.count("Currently executing a case, can't start a new case"));
        assertFalse(run.printed().contains("failed"));
    }

    @Test
    public void handsOutOneSliceATickThenEndsTheCase() throws Exception {
        // The empty middle line is the second tick's slice, and the master reports it as "No
        // TimeSlice available".
        run.start(1, 1, CASE1_LINE, "", CASE1_LINE);
        run.tick(1);
        assertEquals(1, run.count("widget: TimeSliceWidgetSignal{caseNumber=1"));
        assertEquals(1, run.count("widget: TeamStatusWidgetSignal"));
        run.tick(1);
        assertEquals(1, run.count("UChicagoMasterJob.1: No TimeSlice available"));
        // The third line gives the second slice widget, and the following tick finds the recording
        // used up and sends the end-of-case slice.
        run.tick(2);
        assertEquals(2, run.count("widget: TimeSliceWidgetSignal"));
        assertEquals(1, run.count("Sending TimeSliceSignal{timeSlice=EndOfCaseTimeSlice"));
        // The team job must stop before the master receives its last TeamStatusSignal.
        assertTrue(run.printed().contains("TESTCase1Job.1 stopped: Round completed, stopping normally" + NL
                + "UChicagoMasterJob.1: Received TeamStatusSignal"));
        assertEquals(3, run.count("widget: TeamStatusWidgetSignal"));
        // The total count of "No TimeSlice available" stays at one, so a tick after the case has
        // ended prints nothing of that kind.
        run.tick(1);
        assertEquals(1, run.count("No TimeSlice available"));
    }

    @Test
    public void stopEndsThePlaybackAndTheTeamsJobAndIsRefusedBetweenCases() throws Exception {
        run.start(1, 1, CASE1_LINE, CASE1_LINE);
        run.tick(1);
        // The stop comes after one of the two lines has been played.
        run.host.command("stop");
        assertTrue(run.printed().endsWith("TESTCase1Job.1 stopped" + NL));
        // Ticks after the stop play nothing more: there is still one DataSignal and no end-of-case
        // slice.
        run.tick(2);
        assertEquals(1, run.count("Received DataSignal"));
        assertFalse(run.printed().contains("EndOfCaseTimeSlice"));
        run.host.command("stop");
        assertEquals(1, run.count("Not currently executing a case, can't stop"));
    }

    @Test
    public void relaysACase3StatusWithItsTotals() throws Exception {
        // Each option is read as theoretical price, delta and vega. Here CALL_100 has delta 52 and
        // vega 12, and a counterparty buys 5 of it at 5.9.
        run.start(3, 1, "3;21;95;3;5.2;52;12;0.6;10;6;0.4;-5;3;4.9;-48;12;20.3;-90;6;100;CALL_100;5;5.9");
        run.tick(1);
        assertEquals(1, run.count("widget: Case3TeamStatusWidgetSignal{teamCode=''"));
        // The team ends up short five CALL_100, so total delta is -5 × 52 = -260 and total vega is
        // -5 × 12 = -60.
        assertEquals(1, run.count(", caseNumber=3, totalDelta=-260.0, totalVega=-60.0}"));
    }
}
