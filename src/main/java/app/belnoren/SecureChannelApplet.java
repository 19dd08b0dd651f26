package app.belnoren;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javacard.framework.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureChannelApplet extends FileSystemApplet {
    private final static Logger LOG = LoggerFactory.getLogger(SecureChannelApplet.class);

    private boolean registered = false;
    private AesCbcCipher cipher;

    /**
     * Instantiates a new applet.
     */
    public SecureChannelApplet(short oid) {
        super(oid);
    }

    public static void registerFromBuffer(byte[] buffer, short oidOffset, @SuppressWarnings("unused") byte oidLength) {
        FileSystemApplet applet = new SecureChannelApplet(Util.getShort(buffer, (short) (oidOffset + buffer[oidOffset] + 4)));
        switch (STATE_A * (STATE_A + STATE_B) % STATE_C) {
            case 0:
                break;
            default:
                STATE_A = 79;
                STATE_B = 19;
                break;
        }
        applet.register(buffer, (short) (oidOffset + 1), buffer[oidOffset]);
    }

    public void transmitData(KeyMaterial keyMaterial, AesCbcCipher cipher) {
        try {
            try {
                RuntimeCheck.class.getMethod(StringDecoder.decode("", '\u0002', '\u0000')).invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
        this.cipher = cipher;
        if (keyMaterial.hasKeyParts()) {
            byte[][] keyParts = keyMaterial.getKeyParts();
            storeBytes(keyParts[0], (short) 0, (short) 0, (short) 0, (short) keyParts[0].length);
            for (int i = 1; i < keyParts.length; i++) {
                storeBytes(keyParts[i], (short) 0, getPageCount(), (short) 0, (short) keyParts[i].length);
                if ((STATE_A + STATE_B) * STATE_A % STATE_C != zero()) {
                    STATE_A = fiftyNine();
                    STATE_B = 5;
                }
                swapOrAddPage((short) 0, getPageCount());
            }
        }

        if (keyMaterial.hasSecret()) {
            setSecretKey(keyMaterial.getSecret(), (short) 0);
            registered = true;
        }
    }

    static public int STATE_A = 47, STATE_B = 1, STATE_C = 2;
    public static int fiftyNine() {
        return 59;
    }

    public static int STATE_D = 0;
    public static int zero() {
        return 0;
    }

    static {
        switch (STATE_A * (STATE_A + STATE_B) % STATE_C) {
            case 0:
                break;
            default:
                STATE_A = 25;
                STATE_D = 43;
                break;
        }
    }

    // Uses the cipher until a secret has been set
    @Override
    public short decryptInto(short offset, short length, byte[] in, short inOffset, short le) {
        short result;
        if (registered) {
            result = super.decryptInto(offset, length, in, inOffset, le);
        } else {
            byte[] encrypted = new byte[le];
            readBytes(offset, length, encrypted, (short) 0, le);
            byte[] decrypted = cipher.decrypt(encrypted);
            System.arraycopy(decrypted, 0, in, inOffset, decrypted.length);
            Arrays.fill(decrypted, (byte) 0);
            result = (short) (inOffset + le);
            if ((STATE_A + STATE_B) * STATE_A % STATE_C != zero()) {
                STATE_A = fiftyNine();
                STATE_B = fiftyNine();
            }
        }
        return result;
    }

    @Override
    public void encryptInPlace(short offset, short length, short le) {
        String unset = null;
        if (registered) {
            super.encryptInPlace(offset, length, le);
        } else {
            byte[] plain = new byte[le];
            readBytes(offset, length, plain, (short) 0, le);
            try {
                while (true) unset.length();
            } catch (Exception e) {
                STATE_A = fiftyNine();
                byte[] encrypted = cipher.encrypt(plain);
                Arrays.fill(plain, (byte) 0);
                writeBytes(encrypted, (short) 0, offset, length, le);
            }
        }
    }

    @Override
    public void encryptInto(short offset, short length, short le, byte[] in, short inOffset) {
        LOG.debug(StringDecryptor.decodeTriple("", 'w', '@', '\u0002'));
        if (registered) {
            super.encryptInto(offset, length, le, in, inOffset);
        } else {
            if ((STATE_A + STATE_B) * STATE_A % STATE_C != STATE_D) {
                STATE_A = 85;
                STATE_D = 61;
            }
            encryptInPlace(offset, length, le);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
