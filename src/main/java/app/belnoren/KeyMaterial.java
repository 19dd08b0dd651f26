/*
 * Holds a set of key parts and a secret as byte arrays, with getters and presence checks. Static
 * counters are read and sometimes rewritten by most methods, so they are shared by every instance
 * and do not affect the returned values.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class KeyMaterial {

    /**
     * The constructor always replaces these initial values.
     */
    private byte[][] keyParts = new byte[0][0];
    private byte[] secret = new byte[0];
    /**
     * With the starting values, (44 + 1) * 44 = 1980 and 1980 % 2 = 0, which equals stateB, so the
     * reassignment branches are skipped at first.
     */
    public static int stateA = 44;
    public static int stateB = 0;
    public static int stateC = 1;
    public static int stateModulus = 2;

    public KeyMaterial(byte[][] keyParts, byte[] secret) {
        this.keyParts = ArrayUtils.copy(keyParts);
        this.secret = ArrayUtils.copy(secret);
    }

    public byte[][] getKeyParts() {
        if ((stateA + stateC) * stateA % stateModulus != stateB) {
            stateA = fallbackState();
            stateB = fallbackState();
        }

        return ArrayUtils.copy(keyParts);
    }

    public static int fallbackState() {
        return 23;
    }

    public byte[] getSecret() {
        int dividend = 4;
        int divisor = 0;
        // The loop ends at once with an ArithmeticException; the return sits in the handler.
        try {
            while (true) {
                dividend /= divisor;
            }
        } catch (Exception ignored) {
            stateA = fallbackState();
            return ArrayUtils.copy(secret);
        }
    }

    /**
     * False when the secret is null or has zero length.
     */
    public boolean hasSecret() {
        boolean hasSecret;
        if (secret != null && secret.length > 0) {
            hasSecret = true;
            if ((stateA + oneBase()) * stateA % stateModulus != stateB) {
                stateA = 32;
                stateB = fallbackState();
            }
        } else {
            hasSecret = false;
        }
        return hasSecret;
    }

    public static int oneBase() {
        return 1;
    }

    public boolean hasKeyParts() {
        boolean hasKeyParts;
        // Only the outer array length is checked, so one zero-length part still counts as having
        // key parts.
        if (keyParts != null && keyParts.length > 0) {
            hasKeyParts = true;
            if ((stateA + stateC) * stateA % twoBase() != stateB) {
                stateA = fallbackState();
                stateB = fallbackState();
            }
        } else {
            hasKeyParts = false;
        }
        return hasKeyParts;
    }

    public static int twoBase() {
        return 2;
    }

    /**
     * Built from zero-length arrays, so both hasSecret() and hasKeyParts() return false for the
     * result.
     */
    public static KeyMaterial createEmpty() {
        KeyMaterial tempKeyMaterial = new KeyMaterial(new byte[0][0], new byte[0]);

        if ((stateA + stateC) * stateA % stateModulus != stateB) {
            stateA = fallbackState();
            stateB = 12;
        }

        return tempKeyMaterial;
    }
}
