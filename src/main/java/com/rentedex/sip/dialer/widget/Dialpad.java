package com.rentedex.sip.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dialer's number field.
 */
public class Dialpad extends EditText {

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the number to dial.
	 */
	public void setNumber(String number) {
		setText(number);
	}
}
