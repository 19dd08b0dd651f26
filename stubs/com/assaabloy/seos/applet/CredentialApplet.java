// Stand-in for the credential applet of the card (a plain Java Card applet, no secure messaging).
// It keeps ADFs (OID, secret key, metadata, OTP counter), the endpoint parameters and the server
// data objects, and answers the commands of the stand-in library (SeosApduFactory's instructions,
// class 0x80):
//   A5 select ADF    P1 keyset mode (0 genesis, 1 numbered key: needs an initialized file system),
//                    P2 key number, data OID or none; answers the selected OID
//   40 list ADFs     admin (mode 1) session; P1 1 with metadata, P2 1 also the ADFs kept out of
//                    the plain list; answers [OID len][OID][metadata len][metadata]...
//   CB get data      P1P2 tag (SeosObjects): 0101 OTP value (ADF selected; HOTP of the ADF's key and
//                    counter, truncated to 31 bits, then the counter advances), 0102 OTP counter,
//                    0103 endpoint parameters, 02xx data object xx; nothing stored answers no data
//   E1 create ADF    data [OID len][OID][key len][key][metadata]; P1 1 keeps it out of the plain list
//   DB put data      P1P2 tag 0103 or 02xx, data the value
//   E0 clear the file system (everything); E2 initialize it, data the admin key
// Creating and putting need an initialized file system.
package com.assaabloy.seos.applet;

import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The credential applet: the ADFs and objects that a server script creates, sessions on them
 * and the one-time passwords of their keys.
 */
public class CredentialApplet extends Applet {

    private static final int MAX_RESPONSE = 256;

    private final Map<String, Adf> adfs = new LinkedHashMap<>();
    private final Map<Integer, byte[]> objects = new HashMap<>();
    private byte[] adminKey;
    private int sessionMode = -1;
    private Adf selectedAdf;

    /** Creates the applet and registers it under the instance AID at aidOffset. */
    public CredentialApplet(byte[] buffer, short aidOffset, byte aidLength) {
        register(buffer, aidOffset, aidLength);
    }

    @Override
    public boolean select() {
        sessionMode = -1;
        selectedAdf = null;
        return true;
    }

    @Override
    public void process(APDU apdu) {
        if (selectingApplet()) {
            return;
        }
        byte[] buffer = apdu.getBuffer();
        if ((buffer[ISO7816.OFFSET_CLA] & 0xFF) != SeosApduFactory.CLA_PROPRIETARY) {
            fail(StatusWord.CLA_NOT_SUPPORTED);
        }
        int p1 = buffer[ISO7816.OFFSET_P1] & 0xFF;
        int p2 = buffer[ISO7816.OFFSET_P2] & 0xFF;
        byte[] data = incomingData(apdu);
        byte[] response;
        switch (buffer[ISO7816.OFFSET_INS] & 0xFF) {
            case SeosApduFactory.INS_SELECT_ADF:
                response = selectAdf(p1, data);
                break;
            case SeosApduFactory.INS_LIST_ADF:
                response = listAdfs(p1 == 1, p2 == 1);
                break;
            case SeosApduFactory.INS_GET_DATA:
                response = getData(p1 << 8 | p2);
                break;
            case SeosApduFactory.INS_CREATE_ADF:
                response = createAdf(p1 == 1, data);
                break;
            case SeosApduFactory.INS_PUT_DATA:
                response = putData(p1 << 8 | p2, data);
                break;
            case SeosApduFactory.INS_CLEAR_FILE_SYSTEM:
                adfs.clear();
                objects.clear();
                adminKey = null;
                sessionMode = -1;
                selectedAdf = null;
                response = new byte[0];
                break;
            case SeosApduFactory.INS_INITIALIZE_FILE_SYSTEM:
                check(data.length > 0, StatusWord.WRONG_DATA);
                adminKey = data;
                response = new byte[0];
                break;
            default:
                throw new ISOException((short) StatusWord.INS_NOT_SUPPORTED.code());
        }
        check(response.length <= MAX_RESPONSE, StatusWord.WRONG_LENGTH);
        System.arraycopy(response, 0, buffer, 0, response.length);
        apdu.setOutgoingAndSend((short) 0, (short) response.length);
    }

    private byte[] incomingData(APDU apdu) {
        short length = apdu.setIncomingAndReceive();
        return Arrays.copyOfRange(apdu.getBuffer(), ISO7816.OFFSET_CDATA, ISO7816.OFFSET_CDATA + length);
    }

    private byte[] selectAdf(int mode, byte[] oid) {
        check(mode == PrivacyKeyset.MODE_GENESIS || mode == PrivacyKeyset.MODE_KEY, StatusWord.INCORRECT_P1P2);
        check(mode == PrivacyKeyset.MODE_GENESIS || adminKey != null, StatusWord.SECURITY_STATUS_NOT_SATISFIED);
        Adf adf = null;
        if (oid.length > 0) {
            adf = adfs.get(Arrays.toString(oid));
            check(adf != null, StatusWord.FILE_NOT_FOUND);
        }
        sessionMode = mode;
        selectedAdf = adf;
        return oid;
    }

    private byte[] listAdfs(boolean withMetadata, boolean all) {
        check(sessionMode == PrivacyKeyset.MODE_KEY, StatusWord.SECURITY_STATUS_NOT_SATISFIED);
        FluentOutputStream out = new FluentOutputStream();
        for (Adf adf : adfs.values()) {
            if (all || !adf.fullListOnly) {
                byte[] metadata = withMetadata ? adf.metadata : new byte[0];
                out.write((byte) adf.oid.length).write(adf.oid).write((byte) metadata.length).write(metadata);
            }
        }
        return out.toByteArray();
    }

    private byte[] getData(int tag) {
        check(sessionMode >= 0, StatusWord.CONDITIONS_NOT_SATISFIED);
        if (tag == SeosObjects.TAG_OTP_VALUE || tag == SeosObjects.TAG_OTP_COUNTER) {
            check(selectedAdf != null, StatusWord.CONDITIONS_NOT_SATISFIED);
            long counter = selectedAdf.counter;
            if (tag == SeosObjects.TAG_OTP_COUNTER) {
                return int32(counter);
            }
            selectedAdf.counter++;
            return int32(hotp(selectedAdf.key, counter));
        }
        check(isStoredTag(tag), StatusWord.INCORRECT_P1P2);
        byte[] value = objects.get(tag);
        return value == null ? new byte[0] : value;
    }

    private byte[] createAdf(boolean fullListOnly, byte[] data) {
        check(adminKey != null, StatusWord.CONDITIONS_NOT_SATISFIED);
        try {
            int offset = 0;
            byte[] oid = Arrays.copyOfRange(data, offset + 1, offset + 1 + (data[offset] & 0xFF));
            offset += 1 + oid.length;
            byte[] key = Arrays.copyOfRange(data, offset + 1, offset + 1 + (data[offset] & 0xFF));
            offset += 1 + key.length;
            check(oid.length > 0 && key.length > 0 && offset <= data.length, StatusWord.WRONG_DATA);
            adfs.put(Arrays.toString(oid), new Adf(oid, key, Arrays.copyOfRange(data, offset, data.length), fullListOnly));
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            fail(StatusWord.WRONG_DATA);
        }
        return new byte[0];
    }

    private byte[] putData(int tag, byte[] value) {
        check(adminKey != null, StatusWord.CONDITIONS_NOT_SATISFIED);
        check(isStoredTag(tag), StatusWord.INCORRECT_P1P2);
        objects.put(tag, value);
        return new byte[0];
    }

    private static boolean isStoredTag(int tag) {
        return tag == SeosObjects.TAG_ENDPOINT_PARAMETERS || (tag & 0xFF00) == SeosObjects.TAG_DATA_OBJECT_BASE;
    }

    /** HOTP (HMAC-SHA1 of the 8-byte counter, dynamic truncation to 31 bits). */
    private static long hotp(byte[] key, long counter) {
        HMac mac = new HMac(new SHA1Digest());
        mac.init(new KeyParameter(key));
        byte[] message = new byte[8];
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) (counter >>> (8 * (7 - i)));
        }
        mac.update(message, 0, message.length);
        byte[] hash = new byte[mac.getMacSize()];
        mac.doFinal(hash, 0);
        int offset = hash[hash.length - 1] & 0x0F;
        return ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
    }

    private static byte[] int32(long value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    private static void check(boolean condition, StatusWord otherwise) {
        if (!condition) {
            fail(otherwise);
        }
    }

    private static void fail(StatusWord statusWord) {
        ISOException.throwIt((short) statusWord.code());
    }

    /** An ADF: a key with its OID, metadata and OTP counter. */
    private static final class Adf {
        private final byte[] oid;
        private final byte[] key;
        private final byte[] metadata;
        private final boolean fullListOnly;
        private long counter;

        Adf(byte[] oid, byte[] key, byte[] metadata, boolean fullListOnly) {
            this.oid = oid;
            this.key = key;
            this.metadata = metadata;
            this.fullListOnly = fullListOnly;
        }
    }
}
