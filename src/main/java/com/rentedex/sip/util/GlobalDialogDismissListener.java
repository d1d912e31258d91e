/*
 * Wraps an optional dismiss listener so that the owning GlobalDialog is finished when the dialog
 * closes; the wrapped listener runs first.
 */
package com.rentedex.sip.util;

import android.content.DialogInterface;

/**
 * Finishes the global dialog activity when the dialog is dismissed.
 */
/* package */final class GlobalDialogDismissListener implements DialogInterface.OnDismissListener {

	final GlobalDialog dialog;
	private DialogInterface.OnDismissListener wrappedListener;
	
	public GlobalDialogDismissListener(
			GlobalDialog dialog,
	        DialogInterface.OnDismissListener listener) {
		this.dialog = dialog;
		this.wrappedListener = listener;
    }

	@Override
    public final void onDismiss(DialogInterface di) {
	    // A null wrapped listener is skipped, and the dialog is still finished.
	    if(wrappedListener != null) {
	    	wrappedListener.onDismiss(di);
	    }
	    
	    this.dialog.finish();
    }
}
