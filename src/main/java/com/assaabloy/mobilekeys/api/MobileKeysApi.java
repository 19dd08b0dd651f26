/*
 * A single eagerly created instance holds the factory. initialize replaces the factory on each
 * call, and getMobileKeys returns null until one is set. Both methods synchronize on the instance,
 * so every thread sees a factory once it is set.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;

/**
 * The process-wide access to the SDK: serves the {@link MobileKeys} of the factory the program
 * has given it, and none before.
 */
public final class MobileKeysApi {

    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeysFactory factory;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(MobileKeysFactory mobileKeysFactory) {
        this.factory = mobileKeysFactory;
    }

    public synchronized MobileKeys getMobileKeys() {
        return factory == null ? null : factory.getMobileKeys();
    }
}
