/*
 * Divides two longs as doubles: divide(7, 2) gives 3.5, not 3, and a zero divisor gives infinity
 * or NaN instead of throwing.
 */
package lib.math;

public class MathUtils {

    public static double divide(long dividend, long divisor) {
        return (double) dividend / divisor;
    }
}
