/*
 * Collects a user name and password, stores both trimmed in the application settings, clears the
 * first-run flag, saves, starts registration and then opens the dialer while finishing this
 * screen. When the license setting is on, creation also reads license.txt from the assets and
 * shows it in a dialog whose accept and decline buttons go to their own listeners; if the text
 * read is empty the application is closed instead. The back key sends the task to the background
 * rather than leaving this screen.
 */
package com.rentedex.sip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.voipswitch.util.Logger;
import com.rentedex.sip.dialer.DialerActivity;
import com.rentedex.sip.settings.SettingsEditor;
import com.rentedex.sip.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A simple membership Login page.
 */

public class LoginScreen extends Activity {

	private EditText usernameField;
	EditText passwordField;
	private Button continueButton;
	private Button createAccountButton;
	private Context context;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Kept so the license dialog builder has a context.
		context = this;
		setContentView(R.layout.login_screen);

		usernameField = findViewById(R.id.login_username);
		passwordField = findViewById(R.id.login_password);
		passwordField.setOnEditorActionListener(new LoginEditorActionListener(
				this));

		continueButton = findViewById(R.id.login_button_continue);
		continueButton.setOnClickListener(new LoginClickListener(this));

		createAccountButton = findViewById(R.id.login_create_account);
		createAccountButton.setVisibility(View.GONE);

		// --- Show License

		boolean showLicense = VippieApplication.getAppContext().getSettings()
				.getSetting("settings_key_license").getBoolean();
		if (showLicense) {
			BufferedReader reader = null;
			InputStreamReader converter;
			InputStream inputStream;
			String license = null;
			StringBuilder builder = new StringBuilder();

			try {
				inputStream = getAssets().open("license.txt");
				converter = new InputStreamReader(inputStream);
				reader = new BufferedReader(converter);

				// readLine drops line endings, so each line gets a newline added back; lines "A"
				// and "B" become "A\nB\n".
				while ((license = reader.readLine()) != null)
					builder.append(license).append("\n");
				license = builder.toString();

				reader.close();
			} catch (IOException e) {
				Logger.error("Reading license from file error...", e);
			}
			if (!StringUtils.isEmpty(license)) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setMessage(license);

				alertDialogBuilder.setPositiveButton(getResources().getString(
						R.string.button_accept), new AcceptLicenseListener(
						this));
				alertDialogBuilder.setNegativeButton(getResources().getString(
						R.string.button_close), new DeclineLicenseListener(
						this));

				AlertDialog alert = alertDialogBuilder.show();

				// The dialog is shown first because its message view only exists after show; the
				// text size is then reduced to 12.
				TextView textView = alert.findViewById(android.R.id.message);
				textView.setTextSize(12);
			} else {
				closeApp();
			}
		}
	}

	/**
	 * Exits the application as a whole, then finishes this activity too.
	 */
	protected final void closeApp() {
		VippieApplication.exitApp();
		this.finish();
	}

	final void submitLogin() {
		SettingsEditor settings = VippieApplication.getAppContext()
				.getSettings();
		
		// Both values are trimmed, so entered leading or trailing spaces are never stored.
		settings.getSetting("settings_key_user_name").set(
				usernameField.getText().toString().trim());
		settings.getSetting("settings_key_password").set(
				passwordField.getText().toString().trim());
		settings.getSetting("settings_key_first_run").set(false);
		// The settings are saved before registration starts and before the dialer opens.
		settings.save();
		VippieApplication.register();

		Intent intent = new Intent(this, DialerActivity.class);
		// CLEAR_TOP drops any activities above an existing dialer so it comes to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("ACTION_NO_SPLASH");
		startActivity(intent);
		finish();

	}

	@Override
	public void onBackPressed() {
		// Moves the task to the background instead of finishing, so the user cannot back out of
		// login to an earlier screen.
		moveTaskToBack(true);

	}

}
