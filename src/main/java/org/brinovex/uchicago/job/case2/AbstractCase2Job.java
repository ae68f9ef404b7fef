/*
 * Runs a second-case round on top of UChicagoJob. begin sets the fee constant and the broker-order
 * lifetime by round number. postOnTick offers each outstanding broker order to the subclass
 * callbacks, queues an opposite-side BrokerOrder when a reply is accepted, and ages or drops the
 * rest. processOrders handles these queued orders after the base class's orders. processOrder
 * clamps fills to the position limit and either charges trading fees or credits commission, and
 * onRoundFinished liquidates positions at penalized prices.
 */
package org.brinovex.uchicago.job.case2;

import static java.lang.Math.abs;
import static java.lang.Math.pow;

import com.brinovex.freeway.api.IContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.brinovex.uchicago.common.Variable;
import org.brinovex.uchicago.common.case2.BrokerOrder;
import org.brinovex.uchicago.common.case2.Case2Ticker;
import org.brinovex.uchicago.common.case2.Case2TimeSlice;
import org.brinovex.uchicago.common.case2.CounterParty;
import org.brinovex.uchicago.common.exception.IllegalInstrumentException;
import org.brinovex.uchicago.common.exception.IllegalMethodCallException;
import org.brinovex.uchicago.common.instrument.Instrument;
import org.brinovex.uchicago.common.order.Order;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.common.order.RejectReason;
import org.brinovex.uchicago.job.UChicagoJob;

public abstract class AbstractCase2Job extends UChicagoJob<Case2TimeSlice> {
	
	private double feeConstant;
	private int ticksTillBlockOrderExpires;
	private final Map<BrokerOrder, Integer> brokerOrderMap = new HashMap<BrokerOrder, Integer>();
	private final List<BrokerOrder> acceptedBrokerOrders = new LinkedList<BrokerOrder>();
	
	private static final int ORDER_QUANTITY_LIMIT = 1000;
	
	private static final int POSITION_LIMIT = 20000;
	
	private static final double INDEX_FEE_CONSTANT = 0.05;
	private static final double COMMISSION_CONSTANT = 0.5;
	
	private static final double EOR_POSITION_PENALTY_FACTOR = 0.5;
	
	/**
	 * Queued orders are processed later by processOrders. This works only while postOnTick has
	 * orderingAllowed set around the call.
	 */
	private void order(BrokerOrder order) {
		if (!orderingAllowed)
			throw new IllegalMethodCallException("Calls to order() are not currently permitted");
		acceptedBrokerOrders.add(order);
	}
	
	@Override
	protected final Collection<OrderTransaction> processOrders() {
		Collection<OrderTransaction> transactions = super.processOrders();
		// Queued broker orders are drained first in, first out, each through processOrder, after
		// the ordinary orders.
		while (!acceptedBrokerOrders.isEmpty())
			transactions.add(processOrder(acceptedBrokerOrders.remove(0)));
		return transactions;
	}
	
	@Override
	public final double getPositionValue() {
		double liquidatedPosition = 0.0;
		for (Case2Ticker ticker : Case2Ticker.values())
			liquidatedPosition += getPosition(ticker) * getPrice(ticker);
		return liquidatedPosition;
	}
	
	@Override
	public final void order(Instrument instrument, int quantity) {
		super.order(instrument, quantity);
	}

	@Override
	public final void begin(final IContainer container) {
		super.begin(container);
		for (Case2Ticker instrument : Case2Ticker.values())
			setPosition(instrument, 0);
		brokerOrderMap.clear();
		
		// Round numbers other than 1 to 3 leave feeConstant and ticksTillBlockOrderExpires at
		// their earlier values.
		switch (Integer.parseInt(container.getVariable(Variable.ROUND_NUMBER.var))) {
			case 1:
				feeConstant = 0.90;
				ticksTillBlockOrderExpires = 10;
				break;
			case 2:
				feeConstant = 2.00;
				ticksTillBlockOrderExpires = 40;
				break;
			case 3:
				feeConstant = 2.50;
				ticksTillBlockOrderExpires = 10;
				break;
		}
		
		setStartingWealth(2000000.0);
		start(container);
	}
	
	@Override
	protected final void preOnTick(Case2TimeSlice timeSlice) {
		super.preOnTick(timeSlice);
	}
	
	public abstract double onCompetitiveOrder(Case2Ticker ticker, CounterParty order_from, int quantity);
	
	/*
	 * returns whether the order has been accepted or not
	 */
	public abstract boolean onPrivateOrder(Case2Ticker ticker, CounterParty order_from, int quantity, double price);
	
	@Override
	protected final void postOnTick(final Case2TimeSlice timeSlice) {
		// A new broker order enters with age 1 and is offered on this same tick.
		if (timeSlice.brokerOrder != null)
			brokerOrderMap.put(timeSlice.brokerOrder, 1);
		
		// While execution is too slow, broker orders are neither offered nor aged.
		if (!executionTooSlow) {
			// The loop walks a copy because it removes and updates entries of brokerOrderMap as it
			// goes.
			for (Entry<BrokerOrder, Integer> entry : new HashSet<Entry<BrokerOrder, Integer>>(brokerOrderMap.entrySet())) {
				BrokerOrder bo = entry.getKey();
				BrokerOrder order = null;
				switch (bo.type) {
					case COMPETITIVE:
						// Ordering is enabled only for the duration of the callback, so the
						// subclass may call order() from inside it.
						orderingAllowed = true;
						double tryPrice = onCompetitiveOrder((Case2Ticker) bo.instrument, bo.counterParty, bo.quantity);
						orderingAllowed = false;
						// The reply must be positive. When the broker quantity is negative, the
						// reply must be at least the broker price, and when positive, at most it.
						// For broker quantity −500 at 20, a reply of 20.5 queues +500 at 20.5.
						if (tryPrice > 0.0 && ((bo.quantity < 0 && tryPrice >= bo.price) || (bo.quantity > 0 && tryPrice <= bo.price)))
							order = new BrokerOrder((Case2Ticker) bo.instrument, -bo.quantity, tryPrice, bo.type, bo.counterParty);
						break;
					case PRIVATE:
						orderingAllowed = true;
						boolean accepted = onPrivateOrder((Case2Ticker) bo.instrument, bo.counterParty, bo.quantity, bo.price);
						orderingAllowed = false;
						if (accepted)
							order = new BrokerOrder((Case2Ticker) bo.instrument, -bo.quantity, bo.price, bo.type, bo.counterParty);
						break;
				}
				
				// With a lifetime of 10, an unanswered order is offered at ages 1 through 11, and
				// is removed once its age of 11 exceeds 10.
				if (order != null) {
					orderingAllowed = true;
					order(order);
					orderingAllowed = false;
					brokerOrderMap.remove(bo);
				} else if (entry.getValue() > ticksTillBlockOrderExpires)
					brokerOrderMap.remove(entry.getKey());
				else
					brokerOrderMap.put(entry.getKey(), entry.getValue() + 1);
			}
		}
	}
	
	@Override
	protected final void onRoundFinished() {
		for (Case2Ticker instrument : Case2Ticker.values()) {
			final int quantity = getPosition(instrument);
			// Longs are sold at half the price, shorts bought back at one and a half times it.
			final double price = (quantity > 0 ? EOR_POSITION_PENALTY_FACTOR : EOR_POSITION_PENALTY_FACTOR + 1.0) * getPrice(instrument);
			incrementWealth(quantity * price);
			setPosition(instrument, 0);
		}
	}
	
	@Override
	protected final void postProcessOrders(Case2TimeSlice timeSlice) {}
	
	@Override
	protected final OrderTransaction processOrder(Order order) {
		if (!processingAllowed)
			throw new IllegalMethodCallException("Calls to processOrder() are not currently permitted");
		
		if (!(order.instrument instanceof Case2Ticker))
			throw new IllegalInstrumentException("Cannot order " + order.instrument + " during this case");
		
		// Broker orders bypass the 1,000-share limit. Integer.MIN_VALUE is excluded because its
		// absolute value is negative.
		if ((abs(order.quantity) <= ORDER_QUANTITY_LIMIT && order.quantity != Integer.MIN_VALUE)
				|| order instanceof BrokerOrder) {
			
			int filledQuantity = order.quantity;
			final int currentPosition = getPosition(order.instrument);
			
			// clamp the fill to the long or short position limit
			if (abs(currentPosition + filledQuantity) > POSITION_LIMIT)
				filledQuantity = (currentPosition + filledQuantity > 0 ? POSITION_LIMIT : -POSITION_LIMIT) - currentPosition;
			// For example, a position of 19,500 with an order of +1,000 would reach 20,500, so the
			// fill becomes 500. Fees and commission below use this clamped size.
			final int absoluteFilledQuantity = abs(filledQuantity);
			
			// Broker fills earn 0.5 per share, while UCX fills pay a flat 0.05 per share.
			if (order instanceof BrokerOrder)
				incrementWealth(absoluteFilledQuantity * COMMISSION_CONSTANT);
			else
				switch ((Case2Ticker) order.instrument) {
					case UCX:
						incrementWealth(-(absoluteFilledQuantity * INDEX_FEE_CONSTANT));
						break;
					// Other tickers pay a fee that grows with size: in round 1, 100 shares cost
					// 100 × 0.90 × 1.001^100 ≈ 99.46.
					default:
						/** (quantity of share traded)(feeConstant)(1.001)^(quantity is share)*/
						incrementWealth(-(absoluteFilledQuantity * feeConstant * pow(1.001, absoluteFilledQuantity)));
						break;
				}
			
			return trade(order, filledQuantity);
		}
		
		// Only non-broker orders over the quantity limit reach this point; they are rejected
		// without any fee.
		return new OrderTransaction(order, RejectReason.ORDER_QUANTITY_LIMIT);
	}
	
	@Override
	protected final void sendInstrumentInfo() {
		super.sendInstrumentInfo();
	}
}
