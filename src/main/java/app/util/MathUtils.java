/*
 * Computes the greatest common divisor by recursive Euclidean remainders; second must be nonzero.
 */
package app.util;

public abstract class MathUtils {
    public static int gcd(int first, int second) {
        int remainder = first % second;
        return remainder == 0 ? second : gcd(second, remainder);
    }
}
