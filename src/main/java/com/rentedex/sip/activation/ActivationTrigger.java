package com.rentedex.sip.activation;

/**
 * What asks the activation handler to act.
 */
public enum ActivationTrigger {
	/** The app starts with SIP not ready. */
	ON_APP_START,
	/** The activation screen sends its codes. */
	ACTIVATION_PAGE
}
