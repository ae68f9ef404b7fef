/*
 * Checks the shared team job base through a case 1 job that the master starts. Orders are refused
 * outside onTick, orders are merged per instrument and then processed, and onTick is skipped for a
 * slice more than 1500 ms late. setUp installs the job and starts a one-line round 1 recording, so
 * start has already run and set the static handle before any test body.
 */
package org.brinovex.uchicago.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.brinovex.freeway.api.IContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.brinovex.uchicago.common.case1.Case1Ticker;
import org.brinovex.uchicago.common.case1.Case1TimeSlice;
import org.brinovex.uchicago.common.exception.IllegalMethodCallException;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.common.signal.TimeSliceSignal;
import org.brinovex.uchicago.job.case1.AbstractCase1Job;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The team job base, through a case 1 team job that the master starts in the stand-in host.
 */
public class UChicagoJobTest {

    /**
     * Each tick orders Napchat B twice, Youber B and Napchat A.
     */
    public static class TESTCase1Job extends AbstractCase1Job {

        /**
         * These fields are static because the host creates the job from its class name, and the
         * tests reach the instance and its results only through them.
         */
        static TESTCase1Job job;
        static int ticks;
        static List<OrderTransaction> processed;

        @Override
        public void start(IContainer container) {
            job = this;
            // The count is static and outlives a single test, so each new job resets it.
            ticks = 0;
        }

        @Override
        public void onTick() {
            ticks++;
            // NAPB gets a limit buy of 5 at 10.0 and a limit sell of 8 at 11.0; the test expects
            // them merged into one sell of 3 at the later price, 11.0.
            order(Case1Ticker.NAPB, 5, 10.0);
            // An order without a price is filled at the slice's price: Youber B at 51 and Napchat
            // A at 100 in the line from setUp.
            order(Case1Ticker.YBERB, 7);
            order(Case1Ticker.NAPB, -8, 11.0);
            order(Case1Ticker.NAPA, 3);
        }

        @Override
        public void onOrdersProcessed(Collection<OrderTransaction> transactions) {
            // Only the last tick's transactions are kept.
            processed = new ArrayList<>(transactions);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HostRun run;

    @Before
    public void setUp() throws Exception {
        run = new HostRun(folder.getRoot().toPath(), TESTCase1Job.class);
        run.start(1, 1, "1;100;101;50;51");
    }

    @Test
    public void refusesOrdersOutsideOnTick() {
        // setUp started the case, but no tick is in progress, so ordering from outside onTick
        // throws.
        assertThrows(IllegalMethodCallException.class, () -> TESTCase1Job.job.order(Case1Ticker.NAPA, 1));
    }

    @Test
    public void mergesOrdersPerInstrumentAndProcessesTheLargestFirst() {
        run.tick(1);
        List<String> orders = new ArrayList<>();
        for (OrderTransaction transaction : TESTCase1Job.processed) {
            orders.add(transaction.order.toString());
        }
        // The expected order has the 7-unit YBERB first, then the two 3-unit orders.
        assertEquals(Arrays.asList(
                "Order{instrument=Youber B, quantity=7, price=51.0}",
                "Order{instrument=Napchat A, quantity=3, price=100.0}",
                "Order{instrument=Napchat B, quantity=-3, price=11.0}"), orders);
        TESTCase1Job job = TESTCase1Job.job;
        // PnL is wealth above the starting 1,000,000 plus the positions at market prices: 7 × 51 +
        // 3 × 100 − 3 × 101, where NAPB is priced at 101.
        assertEquals(job.getWealth() - 1000000 + 7 * 51 + 3 * 100 - 3 * 101, job.getPnL(), 1e-9);
    }

    @Test
    public void skipsOnTickForASliceMoreThan1500MsLate() {
        // The slice is stamped 2000 ms in the past, beyond the 1500 ms the test name allows.
        run.host.signal(new TimeSliceSignal<>(new Case1TimeSlice(new HashMap<Case1Ticker, Double>()),
                System.currentTimeMillis() - 2000));
        assertEquals(0, TESTCase1Job.ticks);
        // onTick is not called, but a team status widget is still shown for the late slice.
        assertEquals(1, run.count("widget: TeamStatusWidgetSignal"));
        run.tick(1);
        assertEquals(1, TESTCase1Job.ticks);
    }
}
