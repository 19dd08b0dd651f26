// Stand-in for the credential-protocol library's selection: which ADF a session opens on.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.domain.Oid;

/**
 * The selection of a session: one ADF by its OID, or the applet with no ADF (empty select).
 */
public final class Select {

    private final Oid oid;

    private Select(Oid oid) {
        this.oid = oid;
    }

    public static Select extendedSelectAdf(Oid oid) {
        return new Select(oid);
    }

    public static Select selectEmptySeos() {
        return new Select(null);
    }

    /** The OID bytes sent in the select command, empty for the empty select. */
    byte[] oidBytes() {
        return oid == null ? new byte[0] : oid.bytes();
    }
}
