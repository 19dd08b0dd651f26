// Stand-in for the credential-protocol library's data objects of the applet, each read by a tag.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

import java.nio.ByteBuffer;
import java.util.function.Function;

/**
 * The objects the applet answers to a get-data command, with their two-byte tags.
 */
public final class SeosObjects {

    public static final int TAG_OTP_VALUE = 0x0101;
    public static final int TAG_OTP_COUNTER = 0x0102;
    public static final int TAG_ENDPOINT_PARAMETERS = 0x0103;
    /** Server data objects: this base plus the object id (0 to 255). */
    public static final int TAG_DATA_OBJECT_BASE = 0x0200;

    public static final SeosObject<OtpValue> OTP_VALUE =
            new SeosObject<>(TAG_OTP_VALUE, data -> new OtpValue(ByteBuffer.wrap(data).getInt()));
    public static final SeosObject<OtpCounter> OTP_COUNTER_VALUE =
            new SeosObject<>(TAG_OTP_COUNTER, data -> new OtpCounter(ByteBuffer.wrap(data).getInt() & 0xFFFFFFFFL));
    public static final SeosObject<EndpointParameters> ENDPOINT_PARAMETERS =
            new SeosObject<>(TAG_ENDPOINT_PARAMETERS, EndpointParameters::new);

    private SeosObjects() {
    }

    public static SeosObject<DataObject> dataObject(int id) {
        return new SeosObject<>(TAG_DATA_OBJECT_BASE | (id & 0xFF), DataObject::new);
    }

    /** An object of the applet: its tag and the parser of its value. */
    public static final class SeosObject<T> {

        private final int tag;
        private final Function<byte[], T> parser;

        SeosObject(int tag, Function<byte[], T> parser) {
            this.tag = tag;
            this.parser = parser;
        }

        int tag() {
            return tag;
        }

        Function<byte[], T> parser() {
            return parser;
        }
    }
}
