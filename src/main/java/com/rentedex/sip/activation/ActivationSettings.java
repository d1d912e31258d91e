package com.rentedex.sip.activation;

/**
 * Settings of the activation screen; the activation state itself is kept in the settings store.
 */
public final class ActivationSettings {
}
