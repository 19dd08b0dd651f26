/*
 * A value object for a key: the constructor wraps the OID in an Identifier, which only this
 * package can create, and keeps the metadata for toString.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

/**
 * A key held by the credential applet: its identifier (the OID of its ADF) and its metadata.
 */
public class MobileKey {

    private final Identifier identifier;
    private final Metadata metadata;

    public MobileKey(Oid oid, Metadata metadata) {
        this.identifier = new Identifier(oid);
        this.metadata = metadata;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        // Prints the OID and the metadata through their own toString; a null metadata prints as
        // null.
        return "MobileKey{" + identifier.oid() + ", " + metadata + '}';
    }

    /** The identifier of a key: the OID of its ADF. */
    public static final class Identifier {

        private final Oid oid;

        /**
         * Package-private, so outside code gets identifiers only through MobileKey.
         */
        Identifier(Oid oid) {
            this.oid = oid;
        }

        public Oid oid() {
            return oid;
        }
    }
}
