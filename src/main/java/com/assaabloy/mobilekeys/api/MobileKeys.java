/*
 * An interface with two operations: opening a reader session, which can fail with
 * MobileKeysException, and scheduling a readback that returns nothing to wait for. It also fixes
 * ADMIN_SESSION_PARAMS, built once when the interface is initialized and shared by all users.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.domain.KeyNumber;

/**
 * The SDK's entry to the credentials: reader sessions on the credential applet and the readback
 * of the keys it holds.
 */
public interface MobileKeys {

    /** An administrative session: the applet itself, no key selected, the admin keyset. */
    SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters.Builder()
            .setSelection(Select.selectEmptySeos())
            .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_1))
            .build();

    ReaderSession openReaderSession() throws MobileKeysException;

    void scheduleReadback();
}
