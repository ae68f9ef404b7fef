import org.brinovex.uchicago.common.case2.Case2Ticker;
import org.brinovex.uchicago.common.case2.CounterParty;
import org.brinovex.uchicago.job.case2.AbstractCase2Job;

/**
 * The test team's case 2 job: answers competitive broker orders at the market price, and accepts
 * private ones that pay better than the market.
 */
public class TESTCase2Job extends AbstractCase2Job {

	@Override
	public void onTick() {
	}

	@Override
	public double onCompetitiveOrder(Case2Ticker ticker, CounterParty order_from, int quantity) {
		return getPrice(ticker);
	}

	@Override
	public boolean onPrivateOrder(Case2Ticker ticker, CounterParty order_from, int quantity, double price) {
		return quantity > 0 ? price > getPrice(ticker) : price < getPrice(ticker);
	}
}
