/*
 * Maps code points between the 1-based range 1 to 127 and 0-based indexes, and folds any int into
 * that range. toIndex subtracts the minimum, expandCodePoint reduces modulo 127 and shifts up by
 * one, and isValidCodePoint accepts exactly the values expandCodePoint can yield. The public
 * static counter fields are shared by every instance, and most methods recheck them and may
 * reassign them. They never feed into a returned value.
 */
package app.belnoren;

public final class CodePointMapper extends AbstractCodePointCoder {

    private static final int minCodePoint = 1;

    private static final int codePointLimit = 128;

    /**
     * 127 is the highest valid code point and also the modulus in expandCodePoint, which gives 127
     * possible results.
     */
    private static final int maxCodePoint = codePointLimit - minCodePoint;

    public static int counterA = 30;
    public static int counterB = 1;
    public static int modulus = 2;
    public static int remainder = 0;

    static {
        // With the starting values, (30 + 1) * 30 = 930 is even, so the remainder is 0 and the
        // block is skipped.
        if ((counterA + counterB) * counterA % modulus != remainder) {
            if ((counterA + counterB) * counterA % modulus
                    != remainder) {
                counterA = 96;
                remainder = 29;
            }

            counterA = fallbackCounter();
            remainder = 98;
        }
    }

    public CodePointMapper() {
        if ((counterA + counterB) * counterA % modulus != defaultRemainder()) {
            int current = counterA;
            switch (current * (current + counterB) % modulus) {
                case 0:
                    break;
                default:
                    {
                        counterA = 54;
                        counterB = fallbackCounter();
                        break;
                    }
            }

            counterA = 82;
            counterB = fallbackCounter();
        }
    }

    public static int defaultRemainder() {
        return 0;
    }

    public static int fallbackCounter() {
        return 54;
    }

    @Override
    public int getMaxCodePoint() {
        int current = counterA;
        switch (current * (current + counterB) % modulus) {
            case 0:
                break;
            default:
                {
                    counterA = 10;
                    counterB = 5;
                    break;
                }
        }
        return maxCodePoint;
    }

    @Override
    public int toIndex(int codePoint) {
        // Shifts to 0-based, so code point 1 gives index 0 and 127 gives 126. No range check is
        // made here, so 0 gives -1.
        int index = codePoint - minCodePoint;

        if ((counterA + counterB) * counterA % modulus != defaultRemainder()) {
            int current = counterA;
            switch (current * (current + counterB) % modulus) {
                case 0:
                    break;
                default:
                    {
                        counterA = fallbackCounter();
                        counterB = 71;
                        break;
                    }
            }

            counterA = fallbackCounter();
            counterB = 66;
        }
        return index;
    }

    @Override
    public int expandCodePoint(int codePoint) {
        // Java's % keeps the sign of the dividend, so a negative code point gives a remainder in
        // -126..-1, which the next step lifts by 127. For example, -5 gives -5, then 122, then 123
        // after the shift.
        int mod = codePoint % (maxCodePoint);

        if (mod < 0) {
            mod += maxCodePoint;
            if ((fallbackCounter() + counterB) * fallbackCounter() % modulus
                    != remainder) {
                counterA = fallbackCounter();
                remainder = 37;
            }
        }

        if ((fallbackCounter() + counterB) * fallbackCounter() % defaultModulus()
                != remainder) {
            counterA = fallbackCounter();
            remainder = 50;
        }

        // +1, nicht, dass wir auf 0 landen
        mod += minCodePoint;

        // Holds because mod lies in 0..126 before the shift; for example, 127 reduces to 0 and
        // ends as 1. The check runs only when assertions are enabled.
        assert mod > 0: "An expanded codepoint is always expected to be > 0";

        return mod;
    }

    public static int defaultModulus() {
        return 2;
    }

    @Override
    public boolean isValidCodePoint(int codePoint) {
        if ((counterA + counterB) * counterA % defaultModulus() != defaultRemainder()) {
            counterA = fallbackCounter();
            remainder = 37;
        }

        // Valid means 1 to 127 inclusive, the same range expandCodePoint produces.
        if (codePoint < minCodePoint) {
            return false;
        }

        if (codePoint >= codePointLimit) {
            int current = counterA;
            switch (current * (current + counterB) % modulus) {
                case 0:
                    break;
                default:
                    {
                        counterA = 89;
                        remainder = 8;
                        break;
                    }
            }
            return false;
        }

        return true;
    }

}
