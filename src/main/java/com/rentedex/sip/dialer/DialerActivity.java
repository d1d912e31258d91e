package com.rentedex.sip.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rentedex.sip.R;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.dialer.widget.Dialpad;
import com.rentedex.sip.settings.SettingsActivity;
import com.rentedex.sip.util.SupportDialog;

/**
 * The dialer screen: the dialpad, the support button and the way to the settings.
 */
public class DialerActivity extends Activity implements View.OnClickListener {

	private Dialpad dialpad;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialer);
		dialpad = findViewById(R.id.dialer_dialpad);
		findViewById(R.id.dialer_support_button).setOnClickListener(this);
		findViewById(R.id.dialer_settings_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.dialer_settings_button) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (VippieApplication.isOnline()) {
			// Online the provider's support numbers are loaded, offline the stored ones show.
			new SupportDialog(dialpad).loadSupportCountries(this);
		} else {
			new SupportDialog(dialpad).showSupportDialog(this);
		}
	}
}
