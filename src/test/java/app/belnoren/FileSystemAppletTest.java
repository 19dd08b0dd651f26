/*
 * Installs the secure channel applet under a five-byte AID, loads two pages of key material into
 * it, and checks paging plus in-place and out-of-place encryption and decryption against
 * AesCbcCipher.
 */
package app.belnoren;

import static com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javacard.framework.AID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** transmitData runs the debugger check, which needs Android. */
@RunWith(RobolectricTestRunner.class)
public class FileSystemAppletTest {

    @Test
    public void fileSystemAppletPagesAndEncryption() {
        // The first byte, 05, is the AID length, and the next five bytes are the AID that is built
        // on the following line.
        byte[] parameters = toBytes("05A0000000FF0100020020");
        AID aid = new AID(parameters, (short) 1, (byte) 5);
        AppletManager manager = new AppletManagerImpl();
        manager.installApplet(aid, SecureChannelApplet::registerFromBuffer, parameters, (short) 0, (byte) parameters.length);
        SecureChannelApplet applet = (SecureChannelApplet) manager.getSelectedApplet(aid);
        byte[] first = new byte[20];
        byte[] second = new byte[40];
        Arrays.fill(second, (byte) 3);
        AesCbcCipher cipher = new EmptyKeyBlock();
        applet.transmitData(new KeyMaterial(new byte[][] {first, second}, new byte[0]), cipher);
        // Each of the two key parts shows up as its own page, and page 1 reads back as the 40-byte
        // part.
        assertEquals(2, applet.getPageCount());
        byte[] page = new byte[40];
        applet.readPage((short) 1, (short) 0, page);
        assertArrayEquals(second, page);

        applet.encryptInPlace((short) 1, (short) 0, (short) 40);
        applet.readPage((short) 1, (short) 0, page);
        assertArrayEquals(cipher.encrypt(second), page);
        byte[] plain = new byte[44];
        // The return value is the end offset in the output, 4 + 40 = 44, while the 40 plaintext
        // bytes land at offsets 4 to 43.
        assertEquals(44, applet.decryptInto((short) 1, (short) 0, plain, (short) 4, (short) 40));
        assertArrayEquals(second, Arrays.copyOfRange(plain, 4, 44));

        // After reloading with no key parts and a 16-byte secret, page 0's stored bytes no longer
        // match the cipher's output for first, yet decryptInto still restores first.
        applet.transmitData(new KeyMaterial(new byte[0][], Arrays.copyOf(second, 16)), cipher);
        applet.encryptInto((short) 0, (short) 0, (short) 20, new byte[20], (short) 0);
        applet.readPage((short) 0, (short) 0, page);
        assertFalse(Arrays.equals(cipher.encrypt(first), Arrays.copyOf(page, 20)));
        applet.decryptInto((short) 0, (short) 0, plain, (short) 0, (short) 20);
        assertArrayEquals(first, Arrays.copyOf(plain, 20));
    }
}
