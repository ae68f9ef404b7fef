/*
 * Checks that UChicagoSignalProcessor turns a recording line into a DataSignal whose slice type
 * follows the leading case number. Lines of any other case, and empty lines, give null. It also
 * pins down where each field is read from for all three cases, comparing maps through a sorted
 * copy.
 */
package org.brinovex.uchicago.job.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;

import org.brinovex.uchicago.common.case1.Case1TimeSlice;
import org.brinovex.uchicago.common.case2.Case2TimeSlice;
import org.brinovex.uchicago.common.case3.Case3TimeSlice;
import org.brinovex.uchicago.common.timeslice.TimeSlice;
import org.junit.Test;

public class UChicagoSignalProcessorTest {

    private final UChicagoSignalProcessor processor = new UChicagoSignalProcessor();

    /**
     * This casts without checking, so a line that gives null fails here with an exception rather
     * than an assertion.
     */
    private TimeSlice slice(String line) {
        return ((DataSignal) processor.fromString(line)).timeSlice;
    }

    private String prices(TimeSlice slice) {
        // The sorted copy gives a fixed order, so the comparison doesn't rely on how the slice's
        // own map iterates.
        return new TreeMap<>(slice.marketPrices).toString();
    }

    @Test
    public void convertsEveryLineOfTheShippedRecordingsAndNoOtherCase() throws Exception {
        Class<?>[] sliceTypes = {Case1TimeSlice.class, Case2TimeSlice.class, Case3TimeSlice.class};
        for (int caseNumber = 1; caseNumber <= 3; caseNumber++) {
            // The path is relative, so the test must run from the directory that holds the
            // recordings folder.
            for (String line : Files.readAllLines(Paths.get("recordings", "Case" + caseNumber + "Round1"))) {
                assertEquals(sliceTypes[caseNumber - 1], slice(line).getClass());
            }
        }
        assertNull(processor.fromString("4;1;2;3;4"));
        assertNull(processor.fromString(""));
    }

    @Test
    public void readsEachFieldFromItsPlace() {
        assertEquals("{Napchat A=1.0, Napchat B=2.0, Youber A=3.0, Youber B=4.0}", prices(slice("1;1;2;3;4")));
        // Five prices and no more fields leave the broker order null.
        assertNull(((Case2TimeSlice) slice("2;1;2;3;4;5")).brokerOrder);
        // After the prices the broker order is read as instrument, quantity, price, type and
        // counterparty, though toString prints the counterparty before the type.
        Case2TimeSlice case2 = (Case2TimeSlice) slice("2;1;2;3;4;5;OIL;-300;77.0;COMPETITIVE;B");
        assertEquals("{Index=1.0, Jewelry and Luxury Goods=2.0, Mortgage Lender=3.0, Oil Company=4.0,"
                + " Water Company=5.0}", prices(case2));
        assertEquals("BrokerOrder{instrument=Oil Company, quantity=-300, price=77.0, counterParty=B,"
                + " type=Competitive}", case2.brokerOrder.toString());
        // Eighteen values in threes (theoretical price, delta, vega) for the 80, 100 and 120 calls
        // and then the puts. The 19th is the underlying, followed by option, quantity and price.
        Case3TimeSlice case3 = (Case3TimeSlice) slice(
                "3;1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;PUT_80;7;2.5");
        assertEquals("{Underlying=19.0}", prices(case3));
        assertEquals("{80.0 Call=Greeks{theoreticalPrice=1.0, delta=2.0, vega=3.0}, 100.0 Call=Greeks{"
                + "theoreticalPrice=4.0, delta=5.0, vega=6.0}, 120.0 Call=Greeks{theoreticalPrice=7.0, delta=8.0,"
                + " vega=9.0}, 80.0 Put=Greeks{theoreticalPrice=10.0, delta=11.0, vega=12.0}, 100.0 Put=Greeks{"
                + "theoreticalPrice=13.0, delta=14.0, vega=15.0}, 120.0 Put=Greeks{theoreticalPrice=16.0,"
                + " delta=17.0, vega=18.0}}", new TreeMap<>(case3.greeksMap).toString());
        assertEquals("Order{instrument=80.0 Put, quantity=7, price=2.5}", case3.order.toString());
    }
}
