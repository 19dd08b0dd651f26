/*
 * close ends the session, and isSessionOpen reports whether it can still be used.
 */
package com.assaabloy.mobilekeys.api.session;

/**
 * A session on the secure element that can be closed.
 */
public interface SessionBase {

    void close();

    boolean isSessionOpen();
}
