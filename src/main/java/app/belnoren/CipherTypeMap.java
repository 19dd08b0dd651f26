package app.belnoren;

/**
 * Three public static ints, adjusted once when the class loads.
 */
public class CipherTypeMap {
    public static int stateA = 78;
    public static int stateB = 2;
    public static int stateC = 1;

    static {
        // 78 * 79 % 2 is 0, so the values stay.
        if (stateA * (stateA + stateC) % stateB != 0) {
            stateA = 68;
            stateC = constantEightyEight();
        }
    }

    public static int constantEightyEight() {
        return 88;
    }
}
