// Stand-in for the credential-protocol library's constants: the AIDs of the credential applet and
// of its file-system applet (values chosen for this stand-in, in the proprietary 'F' RID range).
package com.assaabloy.seos.access.util;

/**
 * The application identifiers of the credential applet and its file system.
 */
public final class SeosConstants {

    private static final byte[] SEOS_APPLET_AID = {(byte) 0xF0, 0x53, 0x45, 0x4F, 0x53, 0x01, 0x01};
    private static final byte[] SEOS_FILE_SYSTEM_AID = {(byte) 0xF0, 0x53, 0x45, 0x4F, 0x53, 0x46, 0x53};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }

    public static byte[] getSeosFileSystemAppletAid() {
        return SEOS_FILE_SYSTEM_AID.clone();
    }
}
