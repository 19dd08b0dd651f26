/*
 * Declares a two-way mapping between a bounded range of code points and indexes, with a membership
 * test; subclasses supply every step.
 */
package app.belnoren;

/**
 * Maps code points of a range to indexes and back into the range.
 */
public abstract class AbstractCodePointCoder {

    public abstract int getMaxCodePoint();

    public abstract int toIndex(int codePoint);

    public abstract int expandCodePoint(int codePoint);

    public abstract boolean isValidCodePoint(int codePoint);
}
