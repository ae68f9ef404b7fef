/*
 * Checks the case 1 rules through a team job whose onTick each test supplies as a lambda. The
 * rules covered are selling off positions at a penalty at the end of the round, the reasons for
 * rejecting orders, suspension after a 7% move in round 3 only, counting ticks afresh on a new
 * begin, and a per-tick charge on a position beyond 10000. Transactions collect in a static list
 * that start clears, and outcome() reads the result for one instrument back from it.
 */
package org.brinovex.uchicago.job.case1;

import static org.brinovex.uchicago.common.case1.Case1Ticker.NAPA;
import static org.brinovex.uchicago.common.case1.Case1Ticker.NAPB;
import static org.brinovex.uchicago.common.case1.Case1Ticker.YBERA;
import static org.brinovex.uchicago.common.case1.Case1Ticker.YBERB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovex.freeway.api.IContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.brinovex.uchicago.common.case1.Case1TimeSlice;
import org.brinovex.uchicago.common.instrument.Instrument;
import org.brinovex.uchicago.common.order.OrderStatus;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.common.order.RejectReason;
import org.brinovex.uchicago.common.signal.TimeSliceSignal;
import org.brinovex.uchicago.job.HostRun;
import org.brinovex.uchicago.job.signal.DataSignal;
import org.brinovex.uchicago.job.signal.UChicagoSignalProcessor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Case 1 rules, through a team job that the master starts in the stand-in host.
 */
public class AbstractCase1JobTest {

	public static class TESTCase1Job extends AbstractCase1Job {

		static TESTCase1Job job;
		static IContainer container;
		static Consumer<TESTCase1Job> onTick;
		/**
		 * The list is static and final, so start clears it rather than replacing it, and it
		 * gathers the transactions of every tick in a run.
		 */
		static final List<OrderTransaction> processed = new ArrayList<>();

		@Override
		public void start(IContainer container) {
			job = this;
			TESTCase1Job.container = container;
			processed.clear();
		}

		@Override
		public void onTick() {
			// Tests set onTick before run.start; a null value here would fail on the first tick.
			onTick.accept(this);
		}

		@Override
		public void onOrdersProcessed(Collection<OrderTransaction> transactions) {
			processed.addAll(transactions);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HostRun run;

	@Before
	public void setUp() throws Exception {
		run = new HostRun(folder.getRoot().toPath(), TESTCase1Job.class);
	}

	@Test
	public void sellsLongsAtHalfAndBuysBackShortsAtOneAndAHalfThePriceAtTheEnd() throws Exception {
		TESTCase1Job.onTick = job -> {
			if (job.getPosition(NAPA) == 0) {
				job.order(NAPA, 100);
				job.order(NAPB, -100);
			}
		};
		// Tick 1 buys 100 NAPA at 50 and sells 100 NAPB at 40. On tick 2 the positions are no
		// longer zero, so nothing more is ordered and the last prices are 60 and 30.
		run.start(1, 1, "1;50;40;10;10", "1;60;30;10;10");
		run.tick(2);
		TESTCase1Job job = TESTCase1Job.job;
		// At the end the long is sold at half of 60, giving 3000, and the short is bought back at
		// 1.5 × 30, costing 4500. The test also expects a further deduction of 20 for each of the
		// 200 units held, 4000 in all.
		double expected = job.getWealth() + 0.5 * 100 * 60 + 1.5 * -100 * 30 - 20 * (100 + 100);
		// The third tick finds the recording used up and ends the case, and that is where the
		// end-of-round settlement happens.
		run.tick(1);
		assertEquals(expected, job.getWealth(), 1e-9);
		assertEquals(0, job.getPosition(NAPA));
		assertEquals(0, job.getPosition(NAPB));
		// The printed status must carry exactly the same wealth value.
		assertTrue(run.printed().contains("wealth=" + expected + ", instrumentInfos="));
	}

	/**
	 * Gives the first transaction for the instrument: its reject reason if it was rejected,
	 * otherwise its status, and null if there is none.
	 */
	private static Object outcome(Instrument instrument) {
		for (OrderTransaction transaction : TESTCase1Job.processed)
			if (transaction.order.instrument == instrument)
				return transaction.status == OrderStatus.REJECTED ? transaction.rejectReason : transaction.status;
		return null;
	}

	@Test
	public void rejectsOrdersOverTheLimitUnpricedOrShortOnExchangeA() throws Exception {
		TESTCase1Job.onTick = job -> {
			// 1001 is one over the order limit, and -1000 on YBERB passes: exchange B allows short
			// selling and the limit is inclusive.
			job.order(NAPB, 1001);
			job.order(YBERB, -1000);
			// Any sell of NAPA from a zero position is a short sale on exchange A.
			job.order(NAPA, -1);
			job.order(YBERA, 1);
		};
		// The Youber A price is NaN, so the YBERA order is refused as unpriced.
		run.start(1, 1, "1;50;40;NaN;10");
		run.tick(1);
		assertEquals(RejectReason.ORDER_QUANTITY_LIMIT, outcome(NAPB));
		assertEquals(OrderStatus.FILLED, outcome(YBERB));
		assertEquals(RejectReason.ILLEGAL_SHORT_SELL, outcome(NAPA));
		assertEquals(RejectReason.ORDERING_PROHIBITED, outcome(YBERA));
	}

	@Test
	public void suspendsOrdersAfterA7PercentMoveInRound3Only() throws Exception {
		TESTCase1Job.onTick = job -> job.order(NAPA, 1);
		// NAPA moves from 100 to 107, exactly 7%.
		String[] lines = {"1;100;40;10;10", "1;107;40;10;10"};
		run.start(1, 3, lines);
		run.tick(2);
		// Entry 1 is the second tick's order, which was placed after the move.
		assertEquals(RejectReason.ORDERING_SUSPENDED, TESTCase1Job.processed.get(1).rejectReason);
		// The third tick ends the round 3 case, so the round 1 start that follows is accepted.
		run.tick(1);
		run.start(1, 1, lines);
		run.tick(2);
		// The same move in round 1 leaves the order filled.
		assertEquals(OrderStatus.FILLED, TESTCase1Job.processed.get(1).status);
	}

	@Test
	public void countsTicksAfreshWhenBegunAgainForAnotherRound3() throws Exception {
		TESTCase1Job.onTick = job -> job.order(NAPA, 1);
		String[] lines = new String[592];
		// 592 identical lines, and 593 ticks both play them all and end the case.
		Arrays.fill(lines, "1;100;40;10;10");
		run.start(1, 3, lines);
		run.tick(593);
		TESTCase1Job job = TESTCase1Job.job;
		// Calls begin directly and feeds two slices through onSignal, bypassing the master and the
		// recordings.
		job.begin(TESTCase1Job.container);
		UChicagoSignalProcessor processor = new UChicagoSignalProcessor();
		for (String line : new String[] {"1;100;40;10;10", "1;107;40;10;10"}) {
			// The processor turns each line into a DataSignal, and its slice is wrapped with the
			// current time so that it is not treated as late.
			Case1TimeSlice slice = (Case1TimeSlice) ((DataSignal) processor.fromString(line)).timeSlice;
			job.onSignal(new TimeSliceSignal<>(slice, System.currentTimeMillis()));
		}
		// The second slice after the new begin is again suspended, as in the short round 3 test,
		// even after the 592 ticks of the earlier round.
		assertEquals(RejectReason.ORDERING_SUSPENDED, TESTCase1Job.processed.get(1).rejectReason);
	}

	@Test
	public void chargesTwentyATickForEachUnitBeyond10000() throws Exception {
		List<Double> wealth = new ArrayList<>();
		TESTCase1Job.onTick = job -> {
			// Wealth is recorded at the start of each tick, before that tick's order, so index i
			// holds the wealth before tick i + 1.
			wealth.add(job.getWealth());
			// One buy of 1000 per tick gives a position of 1000 × k after tick k, and the buying
			// stops once the position reaches 11000 after tick 11.
			if (job.getPosition(NAPB) < 11000)
				job.order(NAPB, 1000);
		};
		String[] lines = new String[13];
		Arrays.fill(lines, "1;10;10;10;10");
		run.start(1, 1, lines);
		run.tick(13);
		// Index 10 minus index 9 is tick 10's purchase of 1000 at 10. The position is then exactly
		// 10000, so there is no charge.
		assertEquals(-1000 * 10, wealth.get(10) - wealth.get(9), 1e-9);
		// Tick 12 orders nothing and holds 11000, so the only change is 20 on each of the 1000
		// units beyond 10000.
		assertEquals(-1000 * 20, wealth.get(12) - wealth.get(11), 1e-9);
	}
}
