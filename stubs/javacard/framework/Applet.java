// Stand-in for the Java Card API (javacard.framework.Applet): registration and selection go to the
// project's Java Card runtime, app.belnoren.AppletRegistry.
package javacard.framework;

import app.belnoren.AppletRegistry;

/**
 * Base of the applets. {@code register} hands the applet to the runtime under its AID.
 */
public abstract class Applet {

    protected Applet() {
    }

    public abstract void process(APDU apdu) throws ISOException;

    public boolean select() {
        return true;
    }

    public void deselect() {
    }

    /** Registers under the AID being installed. */
    public final void register() {
        AppletRegistry.getInstance().registerApplet(AppletRegistry.getInstance().getInstallingAid(), this);
    }

    /** Registers under the given instance AID, which must be 5 to 16 bytes long. */
    public final void register(byte[] bArray, short bOffset, byte bLength) {
        if (bLength < 5 || bLength > 16) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }
        AppletRegistry.getInstance().registerApplet(new AID(bArray, bOffset, bLength), this);
    }

    /** True while this applet processes the SELECT that selected it. */
    protected final boolean selectingApplet() {
        return AppletRegistry.getInstance().isSelecting(this);
    }
}
