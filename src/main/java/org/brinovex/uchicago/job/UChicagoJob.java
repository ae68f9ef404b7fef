/*
 * Base for jobs that trade on time slices delivered as framework signals, not on live market data.
 * For each TimeSliceSignal, onSignal copies the prices, runs onTick inside a window where order()
 * is permitted, merges orders per instrument, processes them largest quantity first through the
 * subclass's processOrder, and then reports team status. An EndOfCaseTimeSlice instead calls
 * onRoundFinished, reports, and stops the job. Wealth, positions, prices and pending orders live
 * in private state shared by these steps. Many framework callbacks and service accessors are
 * overridden as final no-ops or nulls, so subclasses cannot use them.
 */
package org.brinovex.uchicago.job;

import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.IProbe;
import com.brinovex.freeway.api.messages.AuctionMessage;
import com.brinovex.freeway.api.messages.BookDepthMessage;
import com.brinovex.freeway.api.messages.InstrumentMessage;
import com.brinovex.freeway.api.messages.MarketBidAskMessage;
import com.brinovex.freeway.api.messages.MarketLastMessage;
import com.brinovex.freeway.api.messages.OrderMessage;
import com.brinovex.freeway.api.messages.QuoteMessage;
import com.brinovex.freeway.api.messages.RequestForQuoteMessage;
import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.messages.TheoMessage;
import com.brinovex.freeway.api.messages.TradeMessage;
import com.brinovex.freeway.api.services.IAuctionService;
import com.brinovex.freeway.api.services.IInstrumentService;
import com.brinovex.freeway.api.services.IJobService;
import com.brinovex.freeway.api.services.IOrderService;
import com.brinovex.freeway.api.services.IPositionService;
import com.brinovex.freeway.api.services.IQuoteService;
import com.brinovex.freeway.api.services.ISetupService;
import com.brinovex.freeway.api.services.ITheoService;
import com.brinovex.freeway.api.services.ITradeService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovex.uchicago.common.Variable;
import org.brinovex.uchicago.common.exception.IllegalMethodCallException;
import org.brinovex.uchicago.common.instrument.Instrument;
import org.brinovex.uchicago.common.instrument.InstrumentInfo;
import org.brinovex.uchicago.common.order.Order;
import org.brinovex.uchicago.common.order.OrderTransaction;
import org.brinovex.uchicago.common.signal.TeamStatusSignal;
import org.brinovex.uchicago.common.signal.TimeSliceSignal;
import org.brinovex.uchicago.common.timeslice.EndOfCaseTimeSlice;
import org.brinovex.uchicago.common.timeslice.TimeSlice;
import org.brinovex.uchicago.job.signal.DataSignal;

/**
 * Base class for UChicago jobs
 *
 * All team jobs extend this class, and implement onTick() for their algorithms.
 *
 */
public abstract class UChicagoJob<T extends TimeSlice> extends AbstractJob {

    /**
     * Net contracts per instrument, where a missing key reads as zero. The key set decides which
     * instruments sendInstrumentInfo reports.
     */
    private final Map<Instrument, Integer> positionMap = new HashMap<>();
    /**
     * Replaced wholesale each tick by preOnTick, so an instrument absent from the latest slice
     * reads as price 0.
     */
    private final Map<Instrument, Double> marketPriceMap = new HashMap<>();
    /**
     * Pending orders, at most one per instrument because order() merges repeats; emptied at the
     * start of processOrders.
     */
    private final Map<Instrument, Order> orderMap = new HashMap<>();
    
    /**
     * True only while onTick runs inside onSignal; order(Order) throws whenever it is false.
     */
    protected boolean orderingAllowed = false;
    /**
     * True only around the processOrders call in onSignal.
     */
    protected boolean processingAllowed = false;
    /**
     * Recomputed each tick; when true, onTick and onOrdersProcessed are skipped, but processing,
     * postOnTick and the status report still run.
     */
    protected boolean executionTooSlow = false;
    
    /**
     * Cash balance: it starts at startingWealth, falls by price times quantity on buys and rises
     * on sells through trade().
     */
    private double wealth;
    private double startingWealth;

    /**
     * Strategy hook, called once per non-final slice after prices are loaded and only when the
     * tick is not too slow; it is the only place where order() succeeds.
     */
    public abstract void onTick();

    /**
     * Receives this tick's transactions in largest-quantity-first order, but not on slow ticks.
     * The default does nothing.
     */
    public void onOrdersProcessed(Collection<OrderTransaction> transactions) { }

    /**
     * Called by install after TEAM_CODE is registered, so a subclass can add more setup variables.
     */
    public void addVariables(IJobSetup setup) { }

    /**
     * Empty hook; this class never calls it.
     */
    public void start(IContainer container) { }

    /**
     * Sends an order to buy/sell the specified instrument with the given quantity.
     * Note that you may only call this method inside
     * of onTick().  Calls from anywhere else will throw an IllegalMethodCallException.
     *
     * @param instrument The instrument you wish to buy/sell
     *
     * @param quantity The quantity you would like to buy. Negative values correspond to sells,
     *                 and positive values correspond to buys
     */
    public void order(Instrument instrument, int quantity) {
        // Prices the order at the current market price, which is 0 when the instrument has no
        // price this tick.
        order(instrument, quantity, getPrice(instrument));
    }

    protected final void order(Order order) {
        if (!orderingAllowed) {
            throw new IllegalMethodCallException("Calls to order() are not currently permitted");
        }
        // Merges with any pending order for the same instrument: ordering 5 and then -2 leaves one
        // order of 3 at the first order's price.
        orderMap.put(
                order.instrument,
                order.combineOrder(orderMap.get(order.instrument))
        );
    }

    /**
     * Returns your current aggregated profit and loss value.  Calculated as your current wealth minus your
     * starting wealth, plus your position value
     * @return your current aggregated profit and loss value
     */
    public final double getPnL() {
        // Example: starting wealth 1000, wealth 900 after buying 10 at 10, and a position value of
        // 105 gives a PnL of 900 - 1000 + 105 = 5.
        return wealth - startingWealth + getPositionValue();
    }

    /**
     * Returns your current wealth.  Note that negative values are possible.
     * @return your current wealth
     */
    public final double getWealth() {
        return wealth;
    }

    /**
     * Returns the current number of aggregated contracts you have for a given instrument.
     * Long contracts are positive values, and short contracts are negative values.
     * Zero position will be returned for any instruments you have no position on.
     * @param instrument the instrument in question
     * @return the current number of aggregated contracts you have for a given instrument
     */
    public final int getPosition(Instrument instrument) {
        Integer position = positionMap.get(instrument);
        return position == null ? 0 : position;
    }

    /**
     * Returns the current market price for an instrument, or 0 if no market price is available.
     * @param instrument the instrument in question
     * @return the current market price for the instrument
     */
    public final double getPrice(Instrument instrument) {
        Double price = marketPriceMap.get(instrument);
        return price == null ? 0 : price;
    }

    /**
     * Subclass-defined value of current holdings, added to the net cash change in getPnL.
     */
    public abstract double getPositionValue();

    /**
     * Lets subclasses order at any price instead of the market price; the ordering window still
     * applies.
     */
    protected final void order(Instrument instrument, int quantity, double price) {
        order(new Order(instrument, quantity, price));
    }

    /**
     * Applies a fill at the order's price, not the market price: buying 4 at 2.5 cuts wealth by 10
     * and adds 4 to the position, and a negative fill does the reverse. The result is FILLED only
     * when filledQuantity equals the order's quantity.
     */
    protected final OrderTransaction trade(Order order, int filledQuantity) {
        incrementWealth(-filledQuantity * order.price);
        incrementPosition(order.instrument, filledQuantity);
        return new OrderTransaction(order, filledQuantity);
    }

    protected final void incrementWealth(double wealthIncrement) {
        wealth += wealthIncrement;
    }

    /**
     * Stores zero as well, so an instrument that was ever traded stays in sendInstrumentInfo's
     * report.
     */
    protected final void setPosition(Instrument instrument, int position) {
        positionMap.put(instrument, position);
    }

    protected final void incrementPosition(Instrument instrument, int positionIncrement) {
        setPosition(instrument, getPosition(instrument) + positionIncrement);
    }

    /**
     * Copies and clears the pending orders first, so each merged order is handled exactly once per
     * tick.
     */
    protected Collection<OrderTransaction> processOrders() {
        List<Order> orders = new ArrayList<>(orderMap.values());
        orderMap.clear();
        // Largest signed quantity comes first: buys before sells, the biggest buy first and the
        // biggest sell last, so 10, 3, -4 stay in that order.
        Collections.sort(orders, Order.QUANTITY_COMPARATOR);
        Collection<OrderTransaction> transactions = new ArrayList<>(orders.size());
        for (Order order : orders) {
            transactions.add(processOrder(order));
        }
        return transactions;
    }

    /**
     * The subclass decides the fill or rejection of one merged order, for example by calling
     * trade() or building a rejected OrderTransaction.
     */
    protected abstract OrderTransaction processOrder(Order order);

    /**
     * Called once when the EndOfCaseTimeSlice arrives, before the final status report and stopJob.
     */
    protected abstract void onRoundFinished();

    /**
     * Runs after onTick on every non-final slice, even when onTick was skipped as too slow.
     */
    protected abstract void postOnTick(T timeSlice);

    /**
     * Last per-tick step, after orders are processed and before the status report.
     */
    protected abstract void postProcessOrders(T timeSlice);

    /**
     * Clearing before putAll means no price carries over from the previous tick, so an instrument
     * missing now reads 0.
     */
    protected void preOnTick(T timeSlice) {
        marketPriceMap.clear();
        marketPriceMap.putAll(timeSlice.marketPrices);
    }

    /**
     * Sets both fields so PnL starts at zero plus the position value; calling it again later
     * discards the wealth built up so far.
     */
    protected final void setStartingWealth(double startingWealth) {
        this.startingWealth = startingWealth;
        this.wealth = startingWealth;
    }

    /**
     * Reports every instrument whose position was ever set, including zero positions, together
     * with the current PnL and wealth.
     */
    protected void sendInstrumentInfo() {
        List<InstrumentInfo> infos = new ArrayList<>();
        for (Instrument instrument : positionMap.keySet()) {
            infos.add(new InstrumentInfo(
                    instrument,
                    getPosition(instrument)
            ));
        }
        container.signal(new TeamStatusSignal(
                container.getVariable(Variable.TEAM_CODE.var),
                getPnL(),
                getWealth(),
                infos
        ));
    }

    public final void onSignal(TimeSliceSignal<T> signal) {
        boolean stopJob = false;
        // At the end slice there are no prices, so onTick and order processing are skipped; only
        // the final report and the stop remain.
        if (signal.timeSlice instanceof EndOfCaseTimeSlice) {
            onRoundFinished();
            stopJob = true;
        } else {
            preOnTick(signal.timeSlice);

            // Example: with sendTime 10000, a current time of 11501 is too slow but 11500 is not.
            executionTooSlow = System.currentTimeMillis() > signal.sendTime + 1500;
            if (!executionTooSlow) {
                orderingAllowed = true;
                try {
                    // If onTick throws, the exception leaves onSignal after the finally, which
                    // skips processing and the report. Orders already placed stay pending and are
                    // merged into the next tick's batch.
                    onTick();
                } finally {
                    // Ordering closes even when onTick() throws.
                    orderingAllowed = false;
                }
            }

            postOnTick(signal.timeSlice);

            // Processing runs on every non-final slice, whether or not the tick was too slow.
            processingAllowed = true;
            Collection<OrderTransaction> transactions = processOrders();
            processingAllowed = false;

            if (!executionTooSlow) {
                onOrdersProcessed(transactions);
            }

            postProcessOrders(signal.timeSlice);
        }

        // Sent for both normal and end-of-case slices, so the final state is reported before the
        // job stops.
        sendInstrumentInfo();

        if (stopJob) {
            stopJob("Round completed, stopping normally");
        }
    }

    /**
     * Final no-op, so subclasses cannot handle DataSignal.
     */
    public final void onSignal(DataSignal signal) { }

    public final void install(IJobSetup iJobSetup) {
        // TEAM_CODE is registered before any subclass variables.
        Variable.addVariableToSetup(iJobSetup, Variable.TEAM_CODE);
        addVariables(iJobSetup);
    }

    @Override
    public void begin(IContainer container) {
        super.begin(container);
        // Signals are the only input this job receives; the market-data callbacks below are final
        // no-ops.
        container.subscribeToSignals();
    }

    @Override
    public final void end(IContainer container) {
        super.end(container);
    }

    protected final void initSubscriptions() {
        // disable all subscriptions except signals
    }

    /**
     * These final empty callbacks stop subclasses from reacting to market, book, theo, trade,
     * order, quote, auction or instrument messages.
     */
    public final void onMarketBidAsk(MarketBidAskMessage msg) {
    }

    public final void onMarketLast(MarketLastMessage msg) {
    }

    public final void onBookDepth(BookDepthMessage msg) {
    }

    public final void onTheo(TheoMessage msg) {
    }

    protected final void onEdgeChange(String edgeName) {
    }

    public final void onTrade(TradeMessage msg) {
    }

    public final void onOrder(OrderMessage msg) {
    }

    public final void onRequestForQuote(RequestForQuoteMessage msg) {
    }

    public final void onAuction(AuctionMessage msg) {
    }

    public final void onQuote(QuoteMessage message) {
    }

    public final void onInstrument(InstrumentMessage message) {
    }

    /**
     * Catch-all overload that ignores the signal; time slices go to the TimeSliceSignal overload.
     */
    public final void onSignal(Signal signal) {
        // doesn't use these signals
    }

    /**
     * Service accessors are final and return null, so subclasses cannot reach framework services
     * and must work through order() and the getters.
     */
    protected final IInstrumentService instruments() {
        return null;
    }

    protected final IOrderService orders() {
        return null;
    }

    protected final ITradeService trades() {
        return null;
    }

    protected final IAuctionService auctions() {
        return null;
    }

    protected final IPositionService positions() {
        return null;
    }

    protected final IQuoteService quotes() {
        return null;
    }

    protected final ITheoService theos() {
        return null;
    }

    @Override
    protected final IJobService jobs() {
        return null;
    }

    protected final ISetupService setups() {
        return null;
    }

    /**
     * Returns null, so no per-job file directory is available.
     */
    protected final File getPerJobFileDirectory() {
        return null;
    }

    protected final void initVars() {
    }

    protected final IProbe getProbe(String probeName) {
        return null;
    }

    @Override
    public final void onTimer() {
        super.onTimer();
    }

    @Override
    protected final void stopJob(String message) {
        // Called by onSignal after the end-of-case report.
        super.stopJob(message);
    }

    @Override
    protected final void failJob(String message) {
        super.failJob(message);
    }

    @Override
    protected final void log(String message) {
        super.log(message);
    }

    @Override
    protected final void notify(String message) {
        super.notify(message);
    }

    @Override
    protected final void notify(String message, IContainer.NotifyLevel level) {
        super.notify(message, level);
    }

    @Override
    protected final double getDoubleVar(String varName) {
        // The variable getters read setup values, such as TEAM_CODE or the variables added in
        // addVariables.
        return super.getDoubleVar(varName);
    }

    @Override
    protected final int getIntVar(String varName) {
        return super.getIntVar(varName);
    }

    @Override
    protected final boolean getBooleanVar(String varName) {
        return super.getBooleanVar(varName);
    }

    @Override
    protected final String getStringVar(String varName) {
        return super.getStringVar(varName);
    }

    @Override
    protected final void setVariable(String varName, String value) {
        super.setVariable(varName, value);
    }

    @Override
    protected final int[] getIntArrayVar(String varName) {
        return super.getIntArrayVar(varName);
    }

    @Override
    protected final double[] getDoubleArrayVar(String varName) {
        return super.getDoubleArrayVar(varName);
    }

    @Override
    protected final String[] getStringArrayVar(String varName) {
        return super.getStringArrayVar(varName);
    }
}
