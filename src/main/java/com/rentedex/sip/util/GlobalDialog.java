package com.rentedex.sip.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a dialog from any context in an activity of its own, which finishes when the dialog is
 * dismissed. The last factory shown is kept, so a recreated activity shows its dialog again.
 */
public class GlobalDialog extends Activity {

	private static DialogFactory pendingFactory;
	private static DialogInterface.OnDismissListener pendingListener;

	/**
	 * Shows the dialog that the factory builds; dismissing it runs the listener, which may be null.
	 */
	public static void show(Context context, DialogFactory factory,
			DialogInterface.OnDismissListener listener) {
		pendingFactory = factory;
		pendingListener = listener;
		context.startActivity(new Intent(context, GlobalDialog.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Dialog dialog = pendingFactory.createDialog(this);
		dialog.setOnDismissListener(new GlobalDialogDismissListener(this, pendingListener));
		dialog.show();
	}
}
