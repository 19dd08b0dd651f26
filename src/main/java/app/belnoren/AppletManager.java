/*
 * Declares the applet registry operations: registering and installing applets by AID with an
 * AppletInstaller, finding, looking up or loading them, reading an AID from a byte range, getting
 * the selected applet, and locking, clearing or setting personalization state.
 */
package app.belnoren;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.SystemException;

public interface AppletManager {
    AID registerAid(AID aid, AppletInstaller appletFactory) throws SystemException;
    /**
     * Unlike registerAid, this takes install parameters as the byte range starting at offset with
     * the given byte-typed length.
     */
    AID installApplet(AID applicationAid, AppletInstaller appletFactory, byte[] data, short offset, byte length) throws SystemException;
    AppletInfo findApplet(AID aid) throws SystemException;
    AppletInfo lookupApplet(AppletIdentifier appletId);
    AppletInfo loadApplet(AppletIdentifier appletId) throws SystemException;
    AID extractAid(byte[] data, short offset, byte length);
    Applet getSelectedApplet(AID aid);
    void lockState();
    void clearState();
    void setPersonalizeState(byte personalizeState);
}
