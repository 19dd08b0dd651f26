package com.assaabloy.mobilekeys.api.secureelement;

/**
 * The parameters of an uninstall; the secure elements here need none.
 */
public class AsynchronousUninstallParameters {
}
