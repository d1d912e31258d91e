package com.rentedex.sip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.command.Command;
import com.rentedex.sip.command.CommandResult;
import com.rentedex.sip.command.CommandTask;
import com.rentedex.sip.command.CommandType;
import com.rentedex.sip.command.ResultStatus;

/**
 * Fills the PBX number list from the provider's PBX numbers command, or from the stored list.
 */
public final class PbxNumberPreferenceHelper {

	private SharedPreferences.Editor editor;

	/**
	 * editor persists the number list.
	 */
	public PbxNumberPreferenceHelper(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	/**
	 * Loads the user's PBX numbers, one a response line, keeps a saved choice that is still
	 * offered and stores the list.
	 */
	public final void loadPbxNumbers(final ListPreference pbxList, Context context) {
		new CommandTask(true, context) {
			@Override
			public Command getCommand() {
				return CommandType.PbxNumbers;
			}

			@Override
			public void onResult(CommandResult result) {
				String[] numbers = result.getLines();
				if (ResultStatus.OK.equals(result.getStatus()) && numbers.length > 0) {
					pbxList.setEntries(numbers);
					pbxList.setEntryValues(numbers);
					if (pbxList.findIndexOfValue(pbxList.getValue()) < 0) {
						pbxList.setValue(numbers[0]);
					}
					editor.putString("settings_key_pbx_save_numbers", StringUtils.join("|", numbers));
					editor.commit();
					updatePbxSelection(pbxList);
				}
			}
		}.execute();
	}

	/**
	 * Fills the list from the stored numbers, or disables it when none are stored.
	 */
	public final void initPbxPreference(ListPreference pbxList) {
		String saved = VippieApplication.getSettings()
				.getSetting("settings_key_pbx_save_numbers").getString();
		if (StringUtils.isEmpty(saved)) {
			pbxList.setEnabled(false);
		} else {
			String[] numbers = saved.split("\\|");
			pbxList.setEntries(numbers);
			pbxList.setEntryValues(numbers);
			updatePbxSelection(pbxList);
		}
	}

	/**
	 * Shows the chosen number as the summary.
	 */
	public final void updatePbxSelection(ListPreference pbxList) {
		CallThruPreferences.setSummaryFromEntry(pbxList);
	}
}
