package com.rentedex.sip.util;

import android.content.Intent;

/**
 * Intent helper methods
 */
public final class IntentUtils {

	/**
	 * Copies the extras of one intent to another; an intent without extras copies nothing.
	 */
	public static void copyExtras(Intent from, Intent to) {
		if (from != null && from.getExtras() != null) {
			to.putExtras(from.getExtras());
		}
	}
}
