/*
 * Has a single method; MobileKeysApi calls it on every getMobileKeys once it is initialized.
 */
package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeys;

/**
 * Creates (once) and serves the {@link MobileKeys} of the SDK.
 */
public interface MobileKeysFactory {

    MobileKeys getMobileKeys();
}
