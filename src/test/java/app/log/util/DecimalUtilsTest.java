/*
 * Checks DecimalUtils' money arithmetic and its division rules.
 */
package app.log.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class DecimalUtilsTest {

    @Test
    public void moneyArithmeticIsDecimalExact() {
        // Plain doubles give 0.19999999999999998 and 0.30000000000000004 here; the helpers return
        // exact decimals.
        assertEquals("0.2", DecimalUtils.subtractDouble(0.3, 0.1).toPlainString());
        assertEquals("0.3", DecimalUtils.addDouble(0.1, 0.2).toPlainString());
        assertEquals("19.8", DecimalUtils.formatDouble(DecimalUtils.multiplyDouble(19.8, 1).doubleValue()));
        // formatDouble drops a zero fraction.
        assertEquals("2", DecimalUtils.formatDouble(2.0));
    }

    @Test
    public void divisionRoundsAndRejectsNonPositiveDivisors() {
        // 100 / 5.5 = 18.18..., rounded HALF_UP to scale 0, gives 18.
        assertEquals(new BigDecimal("18"), DecimalUtils.divideDouble(100, 5.5, 0, BigDecimal.ROUND_HALF_UP));
        // A zero divisor yields -1 instead of throwing.
        assertEquals(new BigDecimal(-1), DecimalUtils.divideDouble(1, 0, 2, BigDecimal.ROUND_HALF_UP));
    }
}
