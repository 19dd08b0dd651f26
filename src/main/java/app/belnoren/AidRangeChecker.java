/*
 * Decides whether an AID falls in the credential applet's range and builds the select answer for
 * it. An AID matches when it begins with the applet's base AID and is at most 16 bytes long, the
 * ISO 7816 maximum.
 */
package app.belnoren;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;

/**
 * The range of AIDs that select the credential applet over HCE (the applet's AID, alone or
 * extended up to the 16 bytes of an AID) and the answer to such a select.
 */
public final class AidRangeChecker {

    private static final int MAX_AID_LENGTH = 16;
    private static final byte TAG_FCI = 0x6F;
    private static final byte TAG_DF_NAME = (byte) 0x84;

    private AidRangeChecker() {
    }

    public static boolean isInSeosRange(byte[] aid) {
        byte[] base = SeosConstants.getSeosAppletAid();
        // A null AID, one shorter than the base, or one over 16 bytes is rejected before any byte
        // is compared.
        if (aid == null || aid.length < base.length || aid.length > MAX_AID_LENGTH) {
            return false;
        }
        for (int i = 0; i < base.length; i++) {
            if (aid[i] != base[i]) {
                return false;
            }
        }
        return true;
    }

    /** The FCI naming the selected AID, with success. */
    public static ApduResult selectResponse(byte[] aid) {
        // The layout is 6F, aid.length + 2, 84, aid.length, the AID, then 90 00. For a 9-byte AID
        // the FCI length byte is 0x0B, which covers the DF name's tag and length bytes plus the
        // nine AID bytes.
        return new ApduResult(new FluentOutputStream()
                .write(TAG_FCI).write((byte) (aid.length + 2))
                .write(TAG_DF_NAME).write((byte) aid.length).write(aid)
                .write(StatusWord.NO_ERROR.toBytes()).toByteArray());
    }
}
