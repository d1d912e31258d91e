package com.rentedex.sip.command;

import android.content.Context;
import android.os.AsyncTask;

import com.voipswitch.util.Logger;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a command to the provider's web service, whose address is a setting, off the main
 * thread, and hands the result to onResult on the main thread.
 */
public abstract class CommandTask extends AsyncTask<Object, Void, Object> {

	private final boolean withCredentials;

	/**
	 * @param withCredentials whether the stored user and password fill the command's query
	 * @param context the caller's context
	 */
	protected CommandTask(boolean withCredentials, Context context) {
		this.withCredentials = withCredentials;
	}

	public abstract Command getCommand();

	public abstract void onResult(CommandResult result);

	@Override
	protected Object doInBackground(Object... params) {
		String address = VippieApplication.getSettings().getSetting("settings_key_web_service_url")
				.getString() + getCommand().getQuery();
		if (withCredentials) {
			address = StringUtils.fillCredentials(address);
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(StringUtils.escapeUrl(address))
					.openConnection();
			try {
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					Logger.warn("Command " + getCommand() + " answered " + status);
					return new CommandResult(ResultStatus.REFUSED, new String[0]);
				}
				List<String> lines = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), "UTF-8"));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					lines.add(line);
				}
				reader.close();
				return new CommandResult(ResultStatus.OK, lines.toArray(new String[lines.size()]));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Logger.error("Command " + getCommand() + " failed", e);
			return new CommandResult(ResultStatus.FAILED, new String[0]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		onFinished((CommandResult) result);
	}

	protected void onFinished(CommandResult result) {
		onResult(result);
	}
}
