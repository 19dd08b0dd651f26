// Stand-in for the credential-protocol library's command: an APDU and the parser of its answer.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.function.Function;

/**
 * A command to the credential applet and how its response data is read.
 *
 * @param <T> the type of the response data
 */
public final class Command<T> {

    private final ApduCommand apdu;
    private final Function<byte[], T> parser;

    Command(ApduCommand apdu, Function<byte[], T> parser) {
        this.apdu = apdu;
        this.parser = parser;
    }

    public ApduCommand apdu() {
        return apdu;
    }

    public T parse(byte[] responseData) {
        return parser.apply(responseData);
    }
}
