package org.brinovex.uchicago.job.case1;

import static org.brinovex.uchicago.common.case1.Case1Ticker.NAPA;
import static org.brinovex.uchicago.common.case1.Case1Ticker.NAPB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovex.freeway.api.IContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.job.HostRun;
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
		static Consumer<TESTCase1Job> onTick;
		static final List<OrderTransaction> processed = new ArrayList<>();

		@Override
		public void start(IContainer container) {
			job = this;
			processed.clear();
		}

		@Override
		public void onTick() {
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
		run.start(1, 1, "1;50;40;10;10", "1;60;30;10;10");
		run.tick(2);
		TESTCase1Job job = TESTCase1Job.job;
		double expected = job.getWealth() + 0.5 * 100 * 60 + 1.5 * -100 * 30 - 20 * (100 + 100);
		run.tick(1);
		assertEquals(expected, job.getWealth(), 1e-9);
		assertEquals(0, job.getPosition(NAPA));
		assertEquals(0, job.getPosition(NAPB));
		assertTrue(run.printed().contains("wealth=" + expected + ", instrumentInfos="));
	}
}
