/*
 * Checks the case 2 rules through a team job whose answers to broker orders come from the static
 * answer. The rules covered are index and stock fees, selling off positions at the end of the
 * round, fills of competitive and private broker orders, how long an unanswered broker order is
 * offered, and that none carries over when a job is begun again. setUp resets the static lambda
 * and answer before the host is built, because they outlive each test.
 */
package org.brinovex.uchicago.job.case2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovex.freeway.api.IContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.brinovex.uchicago.common.case2.Case2Ticker;
import org.brinovex.uchicago.common.case2.Case2TimeSlice;
import org.brinovex.uchicago.common.case2.CounterParty;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.common.signal.TimeSliceSignal;
import org.brinovex.uchicago.job.HostRun;
import org.brinovex.uchicago.job.signal.DataSignal;
import org.brinovex.uchicago.job.signal.UChicagoSignalProcessor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Case 2 rules, through a team job that the master starts in the stand-in host.
 */
public class AbstractCase2JobTest {

	/**
	 * Answers every broker order with the price set by the test; a positive one accepts private
	 * orders.
	 */
	public static class TESTCase2Job extends AbstractCase2Job {

		static TESTCase2Job job;
		static IContainer container;
		static Consumer<TESTCase2Job> onTick;
		static double answer;
		/**
		 * This counts every call of either broker-order callback, and start resets it.
		 */
		static int offers;
		static final List<OrderTransaction> processed = new ArrayList<>();

		@Override
		public void start(IContainer container) {
			job = this;
			TESTCase2Job.container = container;
			offers = 0;
			processed.clear();
		}

		@Override
		public void onTick() {
			onTick.accept(this);
		}

		@Override
		public double onCompetitiveOrder(Case2Ticker ticker, CounterParty order_from, int quantity) {
			offers++;
			return answer;
		}

		@Override
		public boolean onPrivateOrder(Case2Ticker ticker, CounterParty order_from, int quantity, double price) {
			offers++;
			// Any answer above zero accepts the private order, so the default of 0 refuses it.
			return answer > 0;
		}

		@Override
		public void onOrdersProcessed(Collection<OrderTransaction> transactions) {
			processed.addAll(transactions);
		}
	}

	/**
	 * In the processor test's order these are the prices of the Index, Jewelry and Luxury Goods,
	 * Mortgage Lender, Oil Company and Water Company.
	 */
	private static final String PRICES = "2;1000;50;30;70;20";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HostRun run;

	@Before
	public void setUp() throws Exception {
		TESTCase2Job.onTick = job -> { };
		TESTCase2Job.answer = 0;
		run = new HostRun(folder.getRoot().toPath(), TESTCase2Job.class);
	}

	@Test
	public void chargesTheRoundsIndexAndStockFees() throws Exception {
		TESTCase2Job.onTick = job -> {
			job.order(Case2Ticker.UCX, 1000);
			job.order(Case2Ticker.JLG, 100);
		};
		run.start(2, 1, PRICES);
		run.tick(1);
		// Starting from 2,000,000, buying 1000 UCX at 1000 costs 1,000,000 plus a fee of 0.05
		// each, 50 in all. Buying 100 JLG at 50 costs 5000 plus 0.90 × 1.001^100, about 0.9946,
		// per share, roughly 99.46 in all.
		assertEquals(2000000 - 1000 * 1000 - 1000 * 0.05 - 100 * 50 - 100 * 0.90 * Math.pow(1.001, 100),
				TESTCase2Job.job.getWealth(), 1e-6);
	}

	@Test
	public void sellsLongsAtHalfAndBuysBackShortsAtOneAndAHalfThePriceAtTheEnd() throws Exception {
		TESTCase2Job.onTick = job -> {
			if (job.getPosition(Case2Ticker.JLG) == 0) {
				job.order(Case2Ticker.JLG, 100);
				job.order(Case2Ticker.OIL, -100);
			}
		};
		// The second line raises JLG to 60 and OIL to 80, and those prices are the ones used in
		// the settlement.
		run.start(2, 1, PRICES, "2;1000;60;30;80;20");
		run.tick(2);
		TESTCase2Job job = TESTCase2Job.job;
		// The long JLG brings 0.5 × 100 × 60 = 3000, and buying back the short OIL costs 1.5 × 100
		// × 80 = 12000. Unlike case 1, no per-unit term is expected.
		double expected = job.getWealth() + 0.5 * 100 * 60 + 1.5 * -100 * 80;
		run.tick(1);
		assertEquals(expected, job.getWealth(), 1e-9);
		assertEquals(0, job.getPosition(Case2Ticker.JLG));
		assertEquals(0, job.getPosition(Case2Ticker.OIL));
		assertTrue(run.printed().contains("wealth=" + expected + ", instrumentInfos="));
	}

	@Test
	public void fillsACompetitiveAnswerNoWorseThanTheCounterpartysWithCommission() throws Exception {
		TESTCase2Job.answer = 70.5;
		// A sells 100 OIL at 70 and the answer 70.5 is at least as good for A, so it fills. B buys
		// ML at 30, the answer 70.5 is worse for B, and that order stays unfilled.
		run.start(2, 1, PRICES + ";OIL;-100;70.0;COMPETITIVE;A", PRICES + ";ML;100;30.0;COMPETITIVE;B");
		run.tick(2);
		TESTCase2Job job = TESTCase2Job.job;
		assertEquals(100, job.getPosition(Case2Ticker.OIL));
		assertEquals(0, job.getPosition(Case2Ticker.ML));
		// The job pays 100 × 70.5 and is credited a commission of 0.5 on each of the 100 units.
		assertEquals(2000000 - 100 * 70.5 + 100 * 0.5, job.getWealth(), 1e-9);
	}

	@Test
	public void fillsAnAcceptedPrivateOrderAtItsPriceUpToThePositionLimit() throws Exception {
		TESTCase2Job.answer = 1;
		// The counterparty sells 20500 JLG at 48.0, and the private order is accepted.
		run.start(2, 1, PRICES + ";JLG;-20500;48.0;PRIVATE;C");
		run.tick(1);
		TESTCase2Job job = TESTCase2Job.job;
		// Only 20000 fill, so the position limit caps an accepted order.
		assertEquals(20000, TESTCase2Job.processed.get(0).filledQuantity);
		assertEquals(20000, job.getPosition(Case2Ticker.JLG));
		// The job pays 48.0 on each filled unit and is credited a commission of 0.5 on each.
		assertEquals(2000000 - 20000 * 48.0 + 20000 * 0.5, job.getWealth(), 1e-9);
	}

	@Test
	public void offersAnUnansweredBrokerOrderUntilTheRoundsExpiry() throws Exception {
		String[] lines = new String[13];
		Arrays.fill(lines, PRICES);
		// Only the first line carries a private order, which answer 0 refuses, so it stays
		// unanswered.
		lines[0] += ";WTR;300;21.0;PRIVATE;A";
		run.start(2, 1, lines);
		run.tick(13);
		// Of the 13 ticks, the order is offered on 11.
		assertEquals(11, TESTCase2Job.offers);
	}

	@Test
	public void offersNoBrokerOrderOfTheLastRoundWhenBegunAgain() throws Exception {
		run.start(2, 1, PRICES + ";WTR;300;21.0;PRIVATE;A");
		// The second tick ends the one-line case.
		run.tick(2);
		TESTCase2Job job = TESTCase2Job.job;
		job.begin(TESTCase2Job.container);
		// This slice has no broker order, so any offer here would have to be the WTR order left
		// over from the earlier round.
		DataSignal data = (DataSignal) new UChicagoSignalProcessor().fromString(PRICES);
		job.onSignal(new TimeSliceSignal<>((Case2TimeSlice) data.timeSlice, System.currentTimeMillis()));
		assertEquals(0, TESTCase2Job.offers);
	}
}
