/*
 * Checks the case 3 rules through a job that quotes the 100 call and put at 4.5 / 5.5 on every
 * tick. The rules covered are that options can't be ordered directly, that counterparty orders
 * fill only at or inside the quote, that UCHIX orders raising absolute delta are rejected, and
 * that delta and vega are corrected after they stay over their limits. Recordings repeat GREEKS,
 * and only the first line carries a real counterparty order.
 */
package org.brinovex.uchicago.job.case3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brinovex.freeway.api.IContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.brinovex.uchicago.common.case3.Case3Option;
import org.brinovex.uchicago.common.case3.Case3Ticker;
import org.brinovex.uchicago.common.case3.Market;
import org.brinovex.uchicago.common.exception.IllegalInstrumentException;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.common.order.RejectReason;
import org.brinovex.uchicago.job.HostRun;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Case 3 rules, through a team job that the master starts in the stand-in host.
 */
public class AbstractCase3JobTest {

	/**
	 * Quotes the 100 call and put at 4.5 / 5.5 each tick.
	 */
	public static class TESTCase3Job extends AbstractCase3Job {

		static TESTCase3Job job;
		static Consumer<TESTCase3Job> onTick;
		static int deltaBreaches;
		/**
		 * The list is final and static, so start clears it and it collects the transactions of
		 * every tick in a run.
		 */
		static final List<OrderTransaction> processed = new ArrayList<>();

		@Override
		public void start(IContainer container) {
			job = this;
			deltaBreaches = 0;
			processed.clear();
		}

		@Override
		public void onTick() {
			// The quotes are placed before the test's lambda runs, so each tick quotes both
			// options whatever the lambda does.
			makeMarket(Case3Option.CALL_100, new Market(4.5, 5.5));
			makeMarket(Case3Option.PUT_100, new Market(4.5, 5.5));
			onTick.accept(this);
		}

		@Override
		public void onDeltaLimitBreached() {
			deltaBreaches++;
		}

		@Override
		public void onVegaLimitBreached() {
		}

		@Override
		public void onOrdersProcessed(Collection<OrderTransaction> transactions) {
			processed.addAll(transactions);
		}
	}

	/**
	 * Greeks of the 80, 100 and 120 calls, then puts, and UCHIX at 100; the counterparty order
	 * follows.
	 */
	private static final String GREEKS = "3;21;95;3;5;52;12;0.6;10;6;0.4;-5;3;5;-48;12;20;-90;6;100;";
	/**
	 * The job never quotes the 80 call, so this order can't fill. It keeps the later lines from
	 * changing any position.
	 */
	private static final String NO_FILL = GREEKS + "CALL_80;1;0";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HostRun run;

	@Before
	public void setUp() throws Exception {
		TESTCase3Job.onTick = job -> { };
		run = new HostRun(folder.getRoot().toPath(), TESTCase3Job.class);
	}

	private static String[] lines(String firstOrder, int count) {
		String[] lines = new String[count];
		Arrays.fill(lines, NO_FILL);
		// Only the first line gets the given order, and the remaining count - 1 lines are NO_FILL.
		lines[0] = GREEKS + firstOrder;
		return lines;
	}

	@Test
	public void refusesDirectOptionOrders() throws Exception {
		run.start(3, 1, NO_FILL);
		// The job was started but no tick has run, and the call still fails for the option itself.
		assertThrows(IllegalInstrumentException.class, () -> TESTCase3Job.job.order(Case3Option.CALL_80, 1));
	}

	@Test
	public void fillsCounterpartyOrdersOnlyAtOrInsideTheQuote() throws Exception {
		// The buy of 5 at 5.5 meets the 5.5 ask and fills. The sell of 4 at 4.6 is above the 4.5
		// bid, so it stays unfilled.
		run.start(3, 1, GREEKS + "CALL_100;5;5.5", GREEKS + "PUT_100;-4;4.6");
		run.tick(2);
		TESTCase3Job job = TESTCase3Job.job;
		assertEquals(-5, job.getPosition(Case3Option.CALL_100));
		assertEquals(0, job.getPosition(Case3Option.PUT_100));
		// Selling 5 calls at 5.5 brings 27.5.
		assertEquals(1000000 + 5 * 5.5, job.getWealth(), 1e-9);
	}

	@Test
	public void rejectsUchixOrdersThatRaiseAbsoluteDelta() throws Exception {
		// The job buys one UCHIX on each of the two ticks.
		TESTCase3Job.onTick = job -> job.order(Case3Ticker.UCHIX, 1);
		run.start(3, 1, GREEKS + "CALL_100;5;5.5", NO_FILL);
		run.tick(2);
		assertEquals(RejectReason.INCREASING_DELTA, TESTCase3Job.processed.get(0).rejectReason);
		// One buy fills and the first transaction is the rejection. Once short 5 calls (delta
		// -260), buying UCHIX lowers absolute delta.
		assertEquals(1, TESTCase3Job.job.getPosition(Case3Ticker.UCHIX));
	}

	@Test
	public void correctsDeltaAfter11TicksOverTheLimit() throws Exception {
		// Selling 30 of the 100 call at delta 52 gives total delta -1560.
		run.start(3, 1, lines("CALL_100;30;5.5", 12));
		run.tick(11);
		// After 11 ticks 10 breaches have been reported and no UCHIX has been bought yet.
		assertEquals(10, TESTCase3Job.deltaBreaches);
		assertEquals(0, TESTCase3Job.job.getPosition(Case3Ticker.UCHIX));
		run.tick(1);
		// The 12th tick reports the 11th breach and brings absolute delta to 700 or below.
		assertEquals(11, TESTCase3Job.deltaBreaches);
		assertTrue(Math.abs(TESTCase3Job.job.getTotalDelta()) <= 700);
	}

	@Test
	public void correctsVegaWithAStraddleAfter21TicksOverTheLimit() throws Exception {
		// Selling 50 of the 100 call at vega 12 gives total vega -600.
		run.start(3, 1, lines("CALL_100;50;5.5", 22));
		run.tick(21);
		assertEquals(0, TESTCase3Job.job.getPosition(Case3Option.PUT_100));
		run.tick(1);
		// After the 22nd tick the job holds 11 of the 100 put, and absolute vega is at most 350.
		assertEquals(11, TESTCase3Job.job.getPosition(Case3Option.PUT_100));
		assertTrue(Math.abs(TESTCase3Job.job.getTotalVega()) <= 350);
	}
}
