/*
 * Enforces the trading rules and scoring of a first-case round on top of UChicagoJob. begin resets
 * positions, suspension state and wealth, then calls start. On each tick, preOnTick may suspend
 * NAPA or YBERA after a large move from the price that postOnTick stored on the previous tick, and
 * processOrder rejects orders that break the price, quantity, suspension or short-sale rules.
 * postProcessOrders charges for positions beyond the limit, and onRoundFinished liquidates what is
 * left at penalized prices. Suspension tracking runs only in round 3.
 */
package org.brinovex.uchicago.job.case1;

import static java.lang.Double.valueOf;
import static java.lang.Math.abs;
import static org.brinovex.uchicago.common.case1.Case1Ticker.NAPA;
import static org.brinovex.uchicago.common.case1.Case1Ticker.YBERA;
import static org.brinovex.uchicago.common.case1.Exchange.A;

import com.brinovex.freeway.api.IContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.brinovex.uchicago.common.Variable;
import org.brinovex.uchicago.common.case1.Case1Ticker;
import org.brinovex.uchicago.common.case1.Case1TimeSlice;
import org.brinovex.uchicago.common.exception.IllegalInstrumentException;
import org.brinovex.uchicago.common.exception.IllegalMethodCallException;
import org.brinovex.uchicago.common.instrument.Instrument;
import org.brinovex.uchicago.common.order.Order;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.common.order.RejectReason;
import org.brinovex.uchicago.job.UChicagoJob;

public abstract class AbstractCase1Job extends UChicagoJob<Case1TimeSlice> {
	
	private boolean suspensionPossible = false;
	private int tickCount = 0;
	private final Map<Instrument, Integer> suspensionsMap = new HashMap<Instrument, Integer>();
	private final Map<Case1Ticker, Double> exchangeAPreviousPriceMap = new HashMap<Case1Ticker, Double>();
	
	private static final int ORDER_QUANTITY_LIMIT = 1000;
	
	private static final int POSITION_LIMIT = 10000;
	private static final double POSITION_LIMIT_PENALTY = 20.0;
	
	private static final double EOR_POSITION_PENALTY = 20.0;
	private static final double EOR_POSITION_PENALTY_FACTOR = 0.5;
	
	private static final int N_TICKS_TO_SUSPEND = 100;
	private static final double PERCENT_CHANGE_TO_SUSPEND = 0.07;
	private static final int TICK_TO_PREVENT_SUSPENSION = 591;
	
	/**
	 * A suspended instrument keeps a counter that rises by one each tick until it reaches 100, and
	 * is then removed. That tick does not recheck the price. Otherwise a move of at least 7% from
	 * the previous tick starts a suspension at 0; for example, previous 50 and now 53.5 gives 3.5
	 * / 50 = 0.07, which suspends.
	 */
	private void updateSuspension(final Case1Ticker instrument) {
		if (suspensionsMap.containsKey(instrument)) {
			if (suspensionsMap.get(instrument) >= N_TICKS_TO_SUSPEND)
				suspensionsMap.remove(instrument);
			else
				suspensionsMap.put(instrument, suspensionsMap.get(instrument) + 1); 		
		} else {
			// The previous price is always present here, because preOnTick calls this only after
			// postOnTick has filled the map on an earlier tick.
			double delta = abs(exchangeAPreviousPriceMap.get(instrument) - getPrice(instrument));
			if (delta / exchangeAPreviousPriceMap.get(instrument) >= PERCENT_CHANGE_TO_SUSPEND)
				suspensionsMap.put(instrument, 0);
		}
	}
	
	@Override
	public final void order(final Instrument instrument, final int quantity) {
		super.order(instrument, quantity);
	}
	
	@Override
	public final double getPositionValue() {
		double liquidatedPosition = 0.0;
		for (Case1Ticker ticker : Case1Ticker.values()) {
			final Double price = getPrice(ticker);
			// Double.equals treats NaN as equal to NaN, so instruments without a price add zero
			// instead of turning the total into NaN.
			liquidatedPosition += price.equals(Double.NaN) ? 0.0 : getPosition(ticker) * price;
		}
		return liquidatedPosition;
	}
	
	@Override
	public final void begin(final IContainer container) {
		super.begin(container);
		for (Case1Ticker instrument : Case1Ticker.values())
			setPosition(instrument, 0);
		exchangeAPreviousPriceMap.clear();
		suspensionsMap.clear();
		tickCount = 0;
		// Suspensions are tracked and enforced only when the round number is 3.
		suspensionPossible = Integer.parseInt(container.getVariable(Variable.ROUND_NUMBER.var)) == 3;
		setStartingWealth(1000000.0);
		// start is called after every reset, so it sees zero positions and the starting wealth.
		start(container);
	}
	
	@Override
	protected final void preOnTick(Case1TimeSlice timeSlice) {
		super.preOnTick(timeSlice);
		if (suspensionPossible) {
			// After tick 591 all suspensions are lifted and no new ones start. On the first tick
			// no check runs, because there is no previous price yet.
			if (++tickCount > TICK_TO_PREVENT_SUSPENSION)
				suspensionsMap.clear();
			else if (!exchangeAPreviousPriceMap.isEmpty()) {
				updateSuspension(NAPA);
				updateSuspension(YBERA);
			}
		}
	}
	
	@Override
	protected final void postProcessOrders(Case1TimeSlice timeSlice) {
		for (Case1Ticker instrument : Case1Ticker.values()) {
			// Each excess share costs 20 on every call; a position of 10,500 loses (10,500 −
			// 10,000) × 20 = 10,000 of wealth.
			if (abs(getPosition(instrument)) > POSITION_LIMIT)
				incrementWealth(-(abs(getPosition(instrument)) - POSITION_LIMIT) * POSITION_LIMIT_PENALTY);
		}
	}
	
	@Override
	protected final void onRoundFinished() {
		for (Case1Ticker instrument : Case1Ticker.values()) {
			final int position = getPosition(instrument);
			// Longs are sold at half the price, shorts bought back at one and a half times it.
			final double price = (position > 0 ? EOR_POSITION_PENALTY_FACTOR : 1.0 + EOR_POSITION_PENALTY_FACTOR) * getPrice(instrument);
			incrementWealth(position * price);
			setPosition(instrument, 0);
			// A flat 20 per share is charged on top of the penalized price. A short of 100 at
			// price 10 costs 100 × 15 = 1,500, plus 2,000.
			incrementWealth(-abs(position) * EOR_POSITION_PENALTY);
		}
	}
	
	@Override
	protected final OrderTransaction processOrder(Order order) {
		if (!processingAllowed)
			throw new IllegalMethodCallException("Calls to processOrder() are not currently permitted");
		
		if (!(order.instrument instanceof Case1Ticker))
			throw new IllegalInstrumentException("Cannot order " + order.instrument + " during this case");
		
		// Boxing is needed because NaN == NaN is false for primitives, while Double.equals matches
		// it.
		if (valueOf(order.price).equals(Double.NaN))
			return new OrderTransaction(order, RejectReason.ORDERING_PROHIBITED);
		
		// abs(Integer.MIN_VALUE) stays negative, so that value is excluded separately or it would
		// slip past the limit.
		if (abs(order.quantity) > ORDER_QUANTITY_LIMIT || order.quantity == Integer.MIN_VALUE)
			return new OrderTransaction(order, RejectReason.ORDER_QUANTITY_LIMIT);
		
		if (suspensionPossible && suspensionsMap.containsKey(order.instrument))
			return new OrderTransaction(order, RejectReason.ORDERING_SUSPENDED);
		
		// Only exchange-A tickers forbid going short. A position of 200 with an order of −300
		// would reach −100 and is rejected.
		if (getPosition(order.instrument) + order.quantity < 0 && ((Case1Ticker)order.instrument).exchange == A)
			return new OrderTransaction(order, RejectReason.ILLEGAL_SHORT_SELL);
		
		return trade(order, order.quantity);
	}
	
	@Override
	protected final void postOnTick(Case1TimeSlice timeSlice) {
		if (suspensionPossible) {
			// These prices become the baseline for the next tick's suspension check.
			exchangeAPreviousPriceMap.put(NAPA, getPrice(NAPA));
			exchangeAPreviousPriceMap.put(YBERA, getPrice(YBERA));
		}
	}
	
	@Override
	protected final void sendInstrumentInfo() {
		super.sendInstrumentInfo();
	}
	
	@Override
	protected final Collection<OrderTransaction> processOrders() {
		return super.processOrders();
	}
}
