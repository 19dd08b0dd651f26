/*
 * There are two unlock kinds; code that switches over this enum must handle both HCE and OTP.
 */
package app.belnoren;

/**
 * How a door was opened: by the HCE reader or by a one-time password.
 */
public enum UnlockType {
    HCE,
    OTP
}
