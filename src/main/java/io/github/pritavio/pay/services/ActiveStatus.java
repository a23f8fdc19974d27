package io.github.pritavio.pay.services;

/**
 * Activation state reported by PaySDK.getActiveStatus().
 */
public enum ActiveStatus {
    ACTIVE,
    INACTIVE,
    /** The activation code is now bound to another device; PaySDK clears the local one. */
    OTHER_LOGIN
}
