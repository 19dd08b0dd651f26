/*
 * Turns the text and key characters into hex, with each char becoming four lowercase hex digits of
 * its code, so the same arguments always give the same token.
 */
package app.belnoren;

/**
 * Stand-in for the hidden-string decryptor: the project hides its strings and they are not
 * decoded here. Each call returns a fixed token of hex digits made of the text's characters and
 * the key characters, so equal arguments give equal tokens and the token can be read as bytes.
 */
public final class StringDecryptor {

    private StringDecryptor() {
    }

    public static String decode(String text, char first, char second) {
        return hexOf(text + first + second);
    }

    public static String decodeTriple(String text, char first, char second, char third) {
        return hexOf(text + first + second + third);
    }

    static String hexOf(String chars) {
        StringBuilder token = new StringBuilder();
        for (char c : chars.toCharArray()) {
            // %04x pads to four digits, so every char up to 0xFFFF takes exactly four; for example
            // 'A' (65) gives 0041, and a text of n chars with two keys gives 4(n+2) digits.
            token.append(String.format("%04x", (int) c));
        }
        return token.toString();
    }
}
