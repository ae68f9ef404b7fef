import java.util.Collection;

import org.brinovex.uchicago.common.case1.Case1Ticker;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.job.case1.AbstractCase1Job;

/**
 * The test team's case 1 job: buys Napchat on the exchange where it is cheaper and sells it on the
 * other. Exchange A allows no short selling, so some of its sells are rejected.
 */
public class TESTCase1Job extends AbstractCase1Job {

	@Override
	public void onTick() {
		int quantity = getPrice(Case1Ticker.NAPA) < getPrice(Case1Ticker.NAPB) ? 10 : -10;
		order(Case1Ticker.NAPA, quantity);
		order(Case1Ticker.NAPB, -quantity);
	}

	@Override
	public void onOrdersProcessed(Collection<OrderTransaction> transactions) {
		for (OrderTransaction transaction : transactions)
			log(transaction.toString());
	}
}
