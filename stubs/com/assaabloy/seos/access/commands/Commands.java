// Stand-in for the credential-protocol library's command factory.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The commands a session sends to the credential applet.
 */
public final class Commands {

    private Commands() {
    }

    /**
     * Lists the ADFs: P1 = 1 with their metadata, P2 = 1 all of them (also those kept out of the
     * plain list). The answer is records of [OID length][OID][metadata length][metadata].
     */
    public static Command<Map<Oid, Metadata>> listAdf(boolean withMetadata, boolean all) {
        ApduCommand apdu = new ApduCommand(SeosApduFactory.CLA_PROPRIETARY, SeosApduFactory.INS_LIST_ADF,
                withMetadata ? 1 : 0, all ? 1 : 0, null, 0);
        return new Command<>(apdu, Commands::parseAdfList);
    }

    /** Reads an object by its tag (P1 P2). */
    public static <T> Command<T> getSeosObject(SeosObjects.SeosObject<T> object) {
        ApduCommand apdu = new ApduCommand(SeosApduFactory.CLA_PROPRIETARY, SeosApduFactory.INS_GET_DATA,
                object.tag() >> 8, object.tag(), null, 0);
        return new Command<>(apdu, object.parser());
    }

    private static Map<Oid, Metadata> parseAdfList(byte[] data) {
        Map<Oid, Metadata> adfs = new LinkedHashMap<>();
        int offset = 0;
        while (offset < data.length) {
            int oidLength = data[offset++] & 0xFF;
            Oid oid = new Oid(Arrays.copyOfRange(data, offset, offset + oidLength));
            offset += oidLength;
            int metadataLength = data[offset++] & 0xFF;
            adfs.put(oid, new Metadata(Arrays.copyOfRange(data, offset, offset + metadataLength)));
            offset += metadataLength;
        }
        return adfs;
    }
}
