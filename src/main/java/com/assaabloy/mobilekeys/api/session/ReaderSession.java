/*
 * A reader command goes in and the applet's answer comes out; closing and the open check come from
 * SessionBase.
 */
package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/**
 * A session that passes a reader's APDUs to the credential applet.
 */
public interface ReaderSession extends SessionBase {

    ApduResult process(ApduCommand command);
}
