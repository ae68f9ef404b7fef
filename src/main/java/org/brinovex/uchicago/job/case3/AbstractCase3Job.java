package org.brinovex.uchicago.job.case3;

import com.brinovex.freeway.api.IContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovex.uchicago.common.Variable;
import org.brinovex.uchicago.common.case3.Case3InstrumentInfo;
import org.brinovex.uchicago.common.case3.Case3Option;
import org.brinovex.uchicago.common.case3.Case3TeamStatusSignal;
import org.brinovex.uchicago.common.case3.Case3Ticker;
import org.brinovex.uchicago.common.case3.Case3TimeSlice;
import org.brinovex.uchicago.common.case3.Greeks;
import org.brinovex.uchicago.common.case3.Market;
import org.brinovex.uchicago.common.exception.IllegalInstrumentException;
import org.brinovex.uchicago.common.exception.IllegalMethodCallException;
import org.brinovex.uchicago.common.instrument.Instrument;
import org.brinovex.uchicago.common.instrument.InstrumentInfo;
import org.brinovex.uchicago.common.order.Order;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.common.order.RejectReason;
import org.brinovex.uchicago.job.UChicagoJob;

/**
 * Case 3 job class
 */
public abstract class AbstractCase3Job extends UChicagoJob<Case3TimeSlice> {

	private int vegaExceededTime = 0;

	private int deltaExceededTime = 0;

	/*
	 * current greeks for each option
	 */
	private final Map<Case3Option, Greeks> greeksMap = new HashMap<>();

	/*
	 * bid/offer values on each option for each round
	 */
	private final Map<Instrument, Market> marketMap = new HashMap<>();

	/*
	 * The limit on absolute position-wide delta
	 */
	private static final int DELTA_LIMIT = 1000;

	/*
	 * Penalty factor for each turn that delta exceeds the limit
	 */
	private static final double DELTA_PENALTY_FACTOR = 0.1;

	/*
	 * The amount below which delta will be brought by corrective trades
	 */
	private static final int DELTA_CORRECTION_LIMIT = 700;

	/*
	 * The amount of time units before delta is corrected
	 */
	private static final int DELTA_CORRECTION_TIME_LIMIT = 10;

	/*
	 * The limit on absolute position-wide vega
	 */
	private static final int VEGA_LIMIT = 500;

	/*
	 * Penalty factor for each turn that Vega exceeds the limit
	 */
	private static final double VEGA_PENALTY_FACTOR = 0.25;

	/*
	 * The amount below which Vega will be brought by corrective trades
	 */
	private static final int VEGA_CORRECTION_LIMIT = 350;

	/*
	 * The amount of time units before VEGA is corrected as necessary
	 */
	private static final int VEGA_CORRECTION_TIME_LIMIT = 20;

	/*
	 * Delta contributed by one unit of UCHIX
	 */
	private static final double DELTA_PER_UNDERLYING = 100;

	/*
	 * Called on each tick that vega is outside +/- 500
	 */
	public abstract void onVegaLimitBreached();

	/*
	 * Called on each tick that delta is outside +/- 1000
	 */
	public abstract void onDeltaLimitBreached();

	/**
	 * Based on the bid-offer range made for any particular option-round, any
	 * counter-party can make an arbitrary order at either the bid or the offer.
	 * Makes a market for the given option for the round.
	 * 
	 * @param option
	 *            the option to quote
	 * @param market
	 *            the bid/offer range
	 */
	public final void makeMarket(Case3Option option, Market market) {
		// This replaces any earlier quote for the option; postOnTick fills against the latest one.
		marketMap.put(option, market);
	}

	/**
	 * get greeks on given option
	 * 
	 * @param option
	 *            the option
	 * @return the option's current greeks
	 */
	public final Greeks getGreeks(Case3Option option) {
		return greeksMap.get(option);
	}

	/**
	 * Get total position-wide Delta
	 * 
	 * @return total delta
	 */
	public final double getTotalDelta() {
		// Each UCHIX unit adds 100 delta, so a position of 3 adds 300.
		double totalDelta = getPosition(Case3Ticker.UCHIX) * DELTA_PER_UNDERLYING;
		for (Case3Option option : Case3Option.values()) {
			totalDelta += getGreeks(option).delta * getPosition(option);
		}
		return totalDelta;
	}

	/**
	 * Get total position-wide Vega
	 * 
	 * @return total vega
	 */
	public final double getTotalVega() {
		double totalVega = 0;
		for (Case3Option option : Case3Option.values()) {
			totalVega += getGreeks(option).vega * getPosition(option);
		}
		return totalVega;
	}

	@Override
	public final void order(Instrument instrument, int quantity) {
		// Options can only be traded through the quotes given to makeMarket.
		if (instrument instanceof Case3Option) {
			throw new IllegalInstrumentException("Cannot directly order " + instrument
					+ " during this case, you must" + " make a market instead");
		} else {
			super.order(instrument, quantity);
		}
	}

	@Override
	public final double getPositionValue() {
		// Options are valued at their theoretical price, not at the quoted market.
		double liquidatedPosition = getPosition(Case3Ticker.UCHIX) * getPrice(Case3Ticker.UCHIX);
		for (Case3Option option : Case3Option.values()) {
			liquidatedPosition += getPosition(option) * getGreeks(option).theoreticalPrice;
		}
		return liquidatedPosition;
	}

	@Override
	protected final void sendInstrumentInfo() {
		List<InstrumentInfo> infos = new ArrayList<>();
		infos.add(new InstrumentInfo(Case3Ticker.UCHIX, getPosition(Case3Ticker.UCHIX)));
		for (Case3Option option : Case3Option.values()) {
			infos.add(new Case3InstrumentInfo(option, getPosition(option), getGreeks(option)));
		}
		container.signal(new Case3TeamStatusSignal(container.getVariable(Variable.TEAM_CODE.var), getPnL(),
				getWealth(), infos, getTotalDelta(), getTotalVega()));
	}

	@Override
	public final void begin(IContainer container) {
		// Positions and neutral quotes are set before start, so start sees a flat book.
		super.begin(container);
		setPosition(Case3Ticker.UCHIX, 0);
		for (Case3Option instrument : Case3Option.values()) {
			setPosition(instrument, 0);
			// A bid of 0 and an offer of Double.MAX_VALUE make a neutral quote: buys never fill at
			// a finite price, and sells fill only at a price of zero or less.
			makeMarket(instrument, new Market(0, Double.MAX_VALUE));
		}
		setStartingWealth(1000000);
		start(container);
	}

	@Override
	protected final void preOnTick(Case3TimeSlice timeSlice) {
		super.preOnTick(timeSlice);
		// Greeks are replaced wholesale each tick; an option missing from the slice makes
		// getGreeks return null.
		greeksMap.clear();
		greeksMap.putAll(timeSlice.greeksMap);
	}

	@Override
	protected final void postOnTick(Case3TimeSlice timeSlice) {

		// trade it if we can
		Order order = timeSlice.order;
		Market market = marketMap.get(order.instrument);
		if (order.quantity > 0) {
			// A counterparty buy (positive quantity) fills only if our offer is at or below its
			// price; we take the opposite side at our own offer.
			if (market.offer <= order.price) {
				orderingAllowed = true;
				order(new Order(order.instrument, -order.quantity, market.offer));
				orderingAllowed = false;
			}
		} else {
			// A counterparty sell fills only if our bid is at or above its price, and we buy at
			// our bid.
			if (market.bid >= order.price) {
				orderingAllowed = true;
				order(new Order(order.instrument, -order.quantity, market.bid));
				orderingAllowed = false;
			}
		}
		// The counter counts consecutive ticks over the limit and drops to zero on any tick back
		// within +/-1000, so a correction needs 11 breached ticks in a row.
		if (Math.abs(getTotalDelta()) > DELTA_LIMIT) {
			deltaExceededTime++;
			// When executionTooSlow is set the handler is skipped, but the breach still counts
			// toward the forced correction.
			if (!executionTooSlow) {
				orderingAllowed = true;
				onDeltaLimitBreached();
				orderingAllowed = false;
			}
		} else {
			deltaExceededTime = 0;
		}
		if (Math.abs(getTotalVega()) > VEGA_LIMIT) {
			vegaExceededTime++;
			if (!executionTooSlow) {
				orderingAllowed = true;
				onVegaLimitBreached();
				orderingAllowed = false;
			}
		} else {
			vegaExceededTime = 0;
		}
	}
		
	@Override
	protected final void postProcessOrders(Case3TimeSlice timeSlice) {

		// The corrective straddle uses the nearest strike among 80, 100 and 120. Because the test
		// is a strict <, a tie keeps the lower strike: at 110 it picks the 100 options.
		if (vegaExceededTime > VEGA_CORRECTION_TIME_LIMIT) {
			double underlyingPrice = getPrice(Case3Ticker.UCHIX);
			double distance = Math.abs(Case3Option.CALL_80.strike - underlyingPrice);
			Case3Option atmCall = Case3Option.CALL_80;
			Case3Option atmPut = Case3Option.PUT_80;
			double newDistance = Math.abs(Case3Option.CALL_100.strike - underlyingPrice);
			if (newDistance < distance) {
				distance = newDistance;
				atmCall = Case3Option.CALL_100;
				atmPut = Case3Option.PUT_100;
			}
			newDistance = Math.abs(Case3Option.CALL_120.strike - underlyingPrice);
			if (newDistance < distance) {
				atmCall = Case3Option.CALL_120;
				atmPut = Case3Option.PUT_120;
			}
			double straddleVega = getGreeks(atmCall).vega + getGreeks(atmPut).vega;
			double totalVega = getTotalVega();
			double quantityNeeded;
			if (totalVega > 0) {
				// The target is +350 or -350 on the same side as the current vega, so the hedge
				// shrinks it rather than flipping its sign.
				quantityNeeded = (VEGA_CORRECTION_LIMIT - totalVega) / straddleVega;
			}
			else {
				quantityNeeded = (-VEGA_CORRECTION_LIMIT - totalVega) / straddleVega;
			}
			// Rounding away from zero pushes vega just past the target. With vega 600 and straddle
			// vega 12, (350 - 600) / 12 = -20.83 becomes -21, leaving vega at 348.
			quantityNeeded = (quantityNeeded < 0) ? Math.floor(quantityNeeded) : Math.ceil(quantityNeeded);
			log("Vega limit breached! Position Vega " + totalVega + "; Vega limit is +/-" + VEGA_LIMIT);
			log("ATM " + atmCall + " has a vega of " + getGreeks(atmCall).vega + "ATM " + atmPut + " has a vega of " +
				getGreeks(atmPut).vega);
			incrementPosition(atmCall, (int) quantityNeeded);
			incrementPosition(atmPut, (int) quantityNeeded);
			// Buying costs 1.25 times the theoretical price and selling earns 0.75 times it; with
			// a negative quantity the wealth change below is positive.
			double price = (quantityNeeded > 0 ? 1.25 : 0.75) * (getGreeks(atmCall).theoreticalPrice +
					getGreeks(atmPut).theoreticalPrice);
			incrementWealth(-quantityNeeded * price);
			// Resetting the counter means a later correction needs another full run of breached
			// ticks.
			vegaExceededTime = 0;
			if (quantityNeeded > 0) {
				log("Hedging Vega by buying " + quantityNeeded + " of " + atmCall + " at a cost of " + 
					1.25 + " x " + getGreeks(atmCall).theoreticalPrice + " and " + atmPut + " at a cost of " + 
					1.25 + " x " + getGreeks(atmPut).theoreticalPrice);
			}
			else {
				log("Hedging Vega by selling " + quantityNeeded + " of " + atmCall + " at a cost of " + 
						.75 + " x " + getGreeks(atmCall).theoreticalPrice + " and " + atmPut + " at a cost of " + 
						.75 + " x " + getGreeks(atmPut).theoreticalPrice);
			}
		}
		// This needs more than 10 breached ticks and delta still beyond +/-700. Delta 1250 gives
		// (700 - 1250) / 100 = -5.5, floored to -6, which sells 6 UCHIX and leaves delta at 650.
		if (deltaExceededTime > DELTA_CORRECTION_TIME_LIMIT && Math.abs(getTotalDelta()) > DELTA_CORRECTION_LIMIT) {
			double totalDelta = getTotalDelta();
			double quantityNeeded;
			if (totalDelta > 0) {
				// delta is too positive - shorten the underlying
				quantityNeeded = (DELTA_CORRECTION_LIMIT - totalDelta) / DELTA_PER_UNDERLYING;
			}
			else {
				// delta is too negative - buy the underlying
				quantityNeeded = (-DELTA_CORRECTION_LIMIT - totalDelta) / DELTA_PER_UNDERLYING;
			}
			quantityNeeded = (quantityNeeded < 0) ? Math.floor(quantityNeeded) : Math.ceil(quantityNeeded);
			incrementPosition(Case3Ticker.UCHIX, (int) quantityNeeded);
			// The underlying is bought at 1.1 times its price and sold at 0.9 times it.
			double price = (quantityNeeded > 0 ? 1.1 : 0.9) * getPrice(Case3Ticker.UCHIX);
			incrementWealth(-quantityNeeded * price);
			deltaExceededTime = 0;
		}
	}

	@Override
	protected final OrderTransaction processOrder(Order order) {
		if (!processingAllowed) {
			throw new IllegalMethodCallException("Calls to processOrder() are not currently permitted");
		}
		if (!(order.instrument instanceof Case3Ticker) && !(order.instrument instanceof Case3Option)) {
			throw new IllegalInstrumentException("Cannot order " + order.instrument + " during this case");
		}
		double totalDelta = getTotalDelta();
		// A UCHIX order is rejected if it would raise absolute delta. At delta 800, buying 3 (800
		// + 300 = 1100) is rejected and selling 3 is accepted. Option orders skip this check.
		if ((order.instrument instanceof Case3Ticker) && Math.abs(totalDelta + order.quantity * DELTA_PER_UNDERLYING) > Math.abs(totalDelta)) {
			return new OrderTransaction(order, RejectReason.INCREASING_DELTA);
		}
		else {
			return trade(order, order.quantity);
		}
	}

	@Override
	protected final void onRoundFinished() {
	}
	
	@Override
	protected final Collection<OrderTransaction> processOrders() {
		return super.processOrders();
	}
}
