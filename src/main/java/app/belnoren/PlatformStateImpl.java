/*
 * Holds platform state in static fields, so every instance shares the lazily created holders, a
 * one-level transaction flag and a stored flag. The getters and transaction methods are
 * synchronized. A beginTransaction must be followed by commitTransaction or abortTransaction
 * before the next begin.
 */
package app.belnoren;

import javacard.framework.TransactionException;

public class PlatformStateImpl implements PlatformState {

    private static StateHolder stateInstance = null;

    private static AppletHolder appletInstance = null;

    /**
     * 0 means no transaction and 1 means one is in progress; nesting is refused rather than
     * counted.
     */
    private static byte lockLevel = 0;

    private static byte storedFlag = 0;

    @Override
    public synchronized AppletHolder getApplet() {

        if (appletInstance == null) {
            appletInstance = new AppletHolder();
        }

        return appletInstance;

    }

    @Override
    public synchronized StateHolder getState() {

        if (stateInstance == null) {
            stateInstance = new StateHolder();
        }

        return stateInstance;

    }

    @Override
    public synchronized void beginTransaction() {
        // A second begin without a commit throws TransactionException IN_PROGRESS and leaves the
        // level at 1.
        if (lockLevel != 0) {
            TransactionException.throwIt(TransactionException.IN_PROGRESS);
        }
        lockLevel = 1;
    }

    @Override
    public synchronized void commitTransaction() {
        if (lockLevel == 0) {
            TransactionException.throwIt(TransactionException.NOT_IN_PROGRESS);
        }
        lockLevel = 0;
    }

    @Override
    public synchronized void abortTransaction() {
        // Unlike commit, abort clears the level without an error when nothing is in progress.
        lockLevel = 0;
    }

    @Override
    public synchronized byte getTransactionStatus() {
        return lockLevel;
    }

    @Override
    public void resetApplet() {
        // Needs getApplet to have run first; until then appletInstance is null and this throws
        // NullPointerException.
        appletInstance.reset();
    }

    /**
     * Not synchronized, unlike the transaction methods.
     */
    @Override
    public void setStoredFlag(byte flag) {
        storedFlag = flag;
    }

    @Override
    public byte getStoredFlag() {
        return storedFlag;
    }
}
