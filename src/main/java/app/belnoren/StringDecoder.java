/*
 * Builds tokens by putting the letter b in front of StringDecryptor.hexOf applied to the text
 * followed by the key characters, so every token starts with a letter. decodeShifted gives exactly
 * what decodeTriple gives for the same arguments.
 */
package app.belnoren;

/**
 * Stand-in for the hidden-string decoder: the project hides its strings and they are not decoded
 * here. Each call returns a fixed token that is a Java identifier, the letter b followed by the hex
 * digits of the arguments, so a method looked up by reflection can be declared under it.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    /**
     * For example, an empty text with the keys 'A' and 'B' gives b00410042.
     */
    public static String decode(String text, char first, char second) {
        return "b" + StringDecryptor.hexOf(text + first + second);
    }

    public static String decodeTriple(String text, char first, char second, char third) {
        return "b" + StringDecryptor.hexOf(text + first + second + third);
    }

    public static String decodeShifted(String text, char first, char second, char third) {
        return decodeTriple(text, first, second, third);
    }
}
