// Stand-in for the credential-protocol library's APDU factory; the command formats are this
// stand-in's own (ISO 7816 SELECT, proprietary class 0x80 for the rest), understood by the
// credential-applet stand-in CredentialApplet.
package com.assaabloy.seos.access.apdu;

/**
 * Builds the command APDUs the library sends to the credential applet.
 */
public final class SeosApduFactory {

    public static final int CLA_PROPRIETARY = 0x80;
    public static final int INS_SELECT = 0xA4;
    public static final int INS_SELECT_ADF = 0xA5;
    public static final int INS_LIST_ADF = 0x40;
    public static final int INS_GET_DATA = 0xCB;
    public static final int INS_CREATE_ADF = 0xE1;
    public static final int INS_PUT_DATA = 0xDB;
    public static final int INS_CLEAR_FILE_SYSTEM = 0xE0;
    public static final int INS_INITIALIZE_FILE_SYSTEM = 0xE2;

    private SeosApduFactory() {
    }

    public static ApduCommand selectAidCommand(byte[] aid) {
        return new ApduCommand(0x00, INS_SELECT, 0x04, 0x00, aid, 0);
    }

    public static ApduCommand clearFileSystemCommand() {
        return new ApduCommand(CLA_PROPRIETARY, INS_CLEAR_FILE_SYSTEM, 0x00, 0x00, null, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] adminKey) {
        return new ApduCommand(CLA_PROPRIETARY, INS_INITIALIZE_FILE_SYSTEM, 0x00, 0x00, adminKey, null);
    }
}
