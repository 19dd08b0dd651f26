package app.belnoren;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.SystemException;

public interface AppletManager {
    AID registerAid(AID aid, AppletFactory appletFactory) throws SystemException;
    AID installApplet(AID applicationAid, AppletFactory appletFactory, byte[] data, short offset, byte length) throws SystemException;
    AppletEntry findApplet(AID aid) throws SystemException;
    AppletEntry lookupApplet(AppletId appletId);
    AppletEntry loadApplet(AppletId appletId) throws SystemException;
    AID extractAid(byte[] data, short offset, byte length);
    Applet getSelectedApplet(AID aid);
    void lockState();
    void clearState();
    void setPersonalizeState(byte personalizeState);
}
