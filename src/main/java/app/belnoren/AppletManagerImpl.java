/*
 * Registers applet installers in the shared AppletRegistry singleton and then runs them, pointing
 * the registry's installing AID at the new applet only while its installer runs. installApplet and
 * registerAid both register first and then create. Lookups, locking, reset and personalization
 * calls go straight to the registry, some through its static methods and some through
 * getInstance().
 */
package app.belnoren;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.JCSystem;
import javacard.framework.SystemException;

public class AppletManagerImpl implements AppletManager {
    public AppletManagerImpl() {
        JCSystem.getVersion();
    }

    /**
     * Runs the no-argument constructor first, then hands the protocol byte to APDU.setProtocol.
     */
    public AppletManagerImpl(byte protocol) {
        this();
        APDU.setProtocol(protocol);
    }

    /**
     * A null installer is rejected with ILLEGAL_VALUE before anything reaches the registry;
     * installApplet calls this outside createApplet's try block, so that SystemException reaches
     * the caller unwrapped.
     */
    private AID registerApplet(AID appletAid, AppletInstaller installer) throws SystemException {
        if (installer == null) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }
        AppletRegistry.getInstance().registerInstaller(appletAid, installer);
        return appletAid;
    }

    private AID createApplet(AID appletAid, byte[] parameters, short parametersOffset, byte parametersLength) throws RuntimeException {
        // The previous AID is restored once the applet is installed
        AID previousAid = AppletRegistry.getInstance().getInstallingAid();
        // The finally block restores previousAid on success and on failure alike, so a nested
        // install leaves the outer installing AID in place.
        try {
            AppletRegistry.getInstance().setInstallingAid(appletAid);
            AppletInstaller installer = AppletRegistry.getInstance().getInstaller(appletAid);
            if (installer == null) {
                SystemException.throwIt(SystemException.ILLEGAL_AID);
            }
            installer.install(parameters, parametersOffset, parametersLength);
        } catch (Exception ex) {
            // Every exception from lookup or install, including the ILLEGAL_AID thrown above,
            // leaves as a new RuntimeException with no cause attached; for a SystemException only
            // its reason code survives, inside the message text.
            RuntimeException rex;
            if (ex instanceof SystemException) {
                rex = new RuntimeException("CreateApplet failed"
                        + " - message:" + ex.getMessage()
                        + ", cause: " + ex.getCause()
                        + " Javacard reason: " + ((SystemException) ex).getReason()
                );
            } else {
                rex = new RuntimeException("CreateApplet failed"
                        + " - message:" + ex.getMessage()
                        + ", cause: " + ex.getCause()
                );
            }
            throw rex;
        } finally {
            AppletRegistry.getInstance().setInstallingAid(previousAid);
        }
        return appletAid;
    }

    /**
     * Registers and installs the applet without install parameters
     *
     * @param appletAid the applet AID
     * @param installer the applet installer
     * @return returns the aid of the registered applet
     */
    @Override
    public AID registerAid(AID appletAid, AppletInstaller installer) throws SystemException {
        // Passes an empty array with offset 0 and length 0, so the installer receives no install
        // data.
        return installApplet(appletAid, installer, new byte[0], (short) 0, (byte) 0);
    }

    @Override
    public AID installApplet(AID appletAid, AppletInstaller installer, byte[] parameters, short parametersOffset, byte parametersLength) throws SystemException {
        registerApplet(appletAid, installer);
        return createApplet(appletAid, parameters, parametersOffset, parametersLength);
    }

    @Override
    public AppletInfo findApplet(AID appletAid) throws SystemException {
        return AppletRegistry.getAppletInfo(appletAid);
    }
    @Override
    public AppletInfo lookupApplet(AppletIdentifier appletIdentifier) {
        return AppletRegistry.lookupAppletInfo(appletIdentifier);
    }
    @Override
    public AppletInfo loadApplet(AppletIdentifier appletIdentifier) throws SystemException {
        return AppletRegistry.loadAppletInfo(appletIdentifier);
    }

    @Override
    public void lockState() {
        AppletRegistry.getInstance().lockState();
    }

    /**
     * Locks the state and then resets the registry
     */
    @Override
    public void clearState() {
        lockState();
        AppletRegistry.getInstance().resetState();
    }

    @Override
    public AID extractAid(byte[] aidBuffer, short offset, byte aidLength) {
        return AppletRegistry.extractAid(aidBuffer, offset, aidLength);
    }

    @Override
    public Applet getSelectedApplet(AID selectedAID) {
        // Returns whatever applet the registry holds for the AID; no selection happens here.
        return AppletRegistry.getInstance().getRegisteredApplet(selectedAID);
    }

    @Override
    public void setPersonalizeState(byte personalizationStage) {
        AppletRegistry.setPersonalizeState(personalizationStage);
    }

}
