import org.brinovex.uchicago.common.case3.Case3Option;
import org.brinovex.uchicago.common.case3.Case3Ticker;
import org.brinovex.uchicago.common.case3.Market;
import org.brinovex.uchicago.job.case3.AbstractCase3Job;

/**
 * The test team's case 3 job: quotes each option half a point around its theoretical price, and
 * brings delta back towards zero with UCHIX.
 */
public class TESTCase3Job extends AbstractCase3Job {

	@Override
	public void onTick() {
		for (Case3Option option : Case3Option.values()) {
			double price = getGreeks(option).theoreticalPrice;
			makeMarket(option, new Market(price - 0.5, price + 0.5));
		}
		int quantity = (int) Math.round(-getTotalDelta() / 100);
		if (quantity != 0)
			order(Case3Ticker.UCHIX, quantity);
	}

	@Override
	public void onDeltaLimitBreached() {
	}

	@Override
	public void onVegaLimitBreached() {
	}
}
