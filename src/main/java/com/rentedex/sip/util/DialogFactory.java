package com.rentedex.sip.util;

import android.app.Dialog;
import android.content.Context;

/**
 * Each call builds a new dialog tied to the given context.
 */
public interface DialogFactory {
	/**
	 * Creates a dialog.
	 * 
	 * @param context
	 *            Context to create dialog in.
	 * @return Dialog
	 */
	public abstract Dialog createDialog(Context context);
}
