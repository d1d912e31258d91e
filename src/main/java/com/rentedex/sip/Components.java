/*
 * Creates one ActivationHandler with the components object and hands that same instance to every
 * caller.
 */
package com.rentedex.sip;

import com.rentedex.sip.activation.ActivationHandler;

/**
 * The application's shared components.
 */
public final class Components {

	private final ActivationHandler activationHandler = new ActivationHandler();

	public ActivationHandler getActivationHandler() {
		return activationHandler;
	}
}
