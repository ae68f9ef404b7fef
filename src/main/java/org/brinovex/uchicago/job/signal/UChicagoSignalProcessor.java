/*
 * Turns semicolon-separated playback lines into DataSignals that hold a time slice for one case.
 * The first field picks the case ("1", "2" or "3"), and every later field is read by its fixed
 * position. asString returns null for every signal, so only fromString produces signals.
 */
package org.brinovex.uchicago.job.signal;

import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.services.IPlaybackService;

import java.util.HashMap;
import java.util.Map;

import org.brinovex.uchicago.common.case1.Case1Ticker;
import org.brinovex.uchicago.common.case1.Case1TimeSlice;
import org.brinovex.uchicago.common.case2.BrokerOrder;
import org.brinovex.uchicago.common.case2.BrokerOrderType;
import org.brinovex.uchicago.common.case2.Case2Ticker;
import org.brinovex.uchicago.common.case2.Case2TimeSlice;
import org.brinovex.uchicago.common.case2.CounterParty;
import org.brinovex.uchicago.common.case3.Case3Option;
import org.brinovex.uchicago.common.case3.Case3Ticker;
import org.brinovex.uchicago.common.case3.Case3TimeSlice;
import org.brinovex.uchicago.common.case3.Greeks;
import org.brinovex.uchicago.common.order.Order;

/**
 * Converts playback strings to signals
 */
public class UChicagoSignalProcessor implements IPlaybackService.ISignalProcessor {

    @Override
    public String asString(Signal signal) {
        return null;
    }

    @Override
    public Signal fromString(String signal) {

        // String.split drops trailing empty fields. A line with too few fields throws
        // ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException.
        String[] parts = signal.split(";");
        switch (parts[0]) {
            case "1": {

                // split out the signal fields
                Map<Case1Ticker, Double> case1TickerValues = new HashMap<>();
                // Case 1 reads four prices from indexes 1 to 4 in the order NAPA, NAPB, YBERA,
                // YBERB; for example "1;10;11;12;13" gives NAPA 10 and YBERB 13.
                case1TickerValues.put(Case1Ticker.NAPA, Double.parseDouble(parts[1]));
                case1TickerValues.put(Case1Ticker.NAPB, Double.parseDouble(parts[2]));
                case1TickerValues.put(Case1Ticker.YBERA, Double.parseDouble(parts[3]));
                case1TickerValues.put(Case1Ticker.YBERB, Double.parseDouble(parts[4]));

                return new DataSignal(new Case1TimeSlice(case1TickerValues));
            }
            case "2": {
                // split out the signal fields
                Map<Case2Ticker, Double> case2TickerValues = new HashMap<>();
                case2TickerValues.put(Case2Ticker.UCX, Double.parseDouble(parts[1]));
                case2TickerValues.put(Case2Ticker.JLG, Double.parseDouble(parts[2]));
                case2TickerValues.put(Case2Ticker.ML, Double.parseDouble(parts[3]));
                case2TickerValues.put(Case2Ticker.OIL, Double.parseDouble(parts[4]));
                case2TickerValues.put(Case2Ticker.WTR, Double.parseDouble(parts[5]));

                // A null brokerOrder means the tick carries no broker order.
                BrokerOrder brokerOrder = null;
                // Any sixth field or more counts as a broker order, so indexes 6 to 10 must then
                // all be present. The ticker, type and counterparty names must match enum
                // constants exactly, or valueOf throws IllegalArgumentException.
                if (parts.length > 6) {
                    brokerOrder = new BrokerOrder(Case2Ticker.valueOf(parts[6]),
                            Integer.parseInt(parts[7]),
                            Double.parseDouble(parts[8]),
                            BrokerOrderType.valueOf(parts[9]),
                            CounterParty.valueOf(parts[10]));
                }

                return new DataSignal(new Case2TimeSlice(case2TickerValues, brokerOrder));

            }
            case "3": {
                // split out the signal fields
                Map<Case3Option, Greeks> greeksMap = new HashMap<>();
                // Each option takes three fields in a row, passed to Greeks in that order. The
                // options run CALL_80, CALL_100, CALL_120, PUT_80, PUT_100, PUT_120, so the option
                // at place k (from 0) uses indexes 3k+1 to 3k+3; PUT_80 uses 10 to 12.
                greeksMap.put(Case3Option.CALL_80, new Greeks(Double.parseDouble(parts[1]),
                        Double.parseDouble(parts[2]),
                        Double.parseDouble(parts[3])));
                greeksMap.put(Case3Option.CALL_100, new Greeks(Double.parseDouble(parts[4]),
                        Double.parseDouble(parts[5]),
                        Double.parseDouble(parts[6])));
                greeksMap.put(Case3Option.CALL_120, new Greeks(Double.parseDouble(parts[7]),
                        Double.parseDouble(parts[8]),
                        Double.parseDouble(parts[9])));
                greeksMap.put(Case3Option.PUT_80, new Greeks(Double.parseDouble(parts[10]),
                        Double.parseDouble(parts[11]),
                        Double.parseDouble(parts[12])));
                greeksMap.put(Case3Option.PUT_100, new Greeks(Double.parseDouble(parts[13]),
                        Double.parseDouble(parts[14]),
                        Double.parseDouble(parts[15])));
                greeksMap.put(Case3Option.PUT_120, new Greeks(Double.parseDouble(parts[16]),
                        Double.parseDouble(parts[17]),
                        Double.parseDouble(parts[18])));

                Map<Case3Ticker, Double> case3TickerValues = new HashMap<>();
                // The underlying price comes after the eighteen option fields, at index 19.
                case3TickerValues.put(Case3Ticker.UCHIX, Double.parseDouble(parts[19]));

                // The order for this tick is read from indexes 20 to 22 (option name, quantity,
                // price), so a case 3 line needs 23 fields. AbstractCase3Job fills a positive
                // quantity against its offer and any other quantity against its bid.
                Order order = new Order(Case3Option.valueOf(parts[20]), Integer.parseInt(parts[21]),
                        Double.parseDouble(parts[22]));
                return new DataSignal(new Case3TimeSlice(case3TickerValues, greeksMap, order));


            }
            default: {
                // Any other first field, including an empty one, gives null instead of throwing.
                return null;
            }
        }
    }
}
