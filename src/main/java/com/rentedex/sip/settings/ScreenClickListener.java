/*
 * Handles a click on the call-through preference screen for SettingsActivity. Each click builds a
 * new CallThruPreferences over the screen's editor and stores it in the activity, where
 * onSharedPreferenceChanged later uses it. When the app is online and SIP-registered, it makes the
 * activity the click listener for the country and number lists and starts loading countries.
 * Otherwise it initialises the lists along with the enabled switch.
 */
package com.rentedex.sip.settings;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.util.CallThruPreferences;

final class ScreenClickListener implements Preference.OnPreferenceClickListener {

  final SettingsActivity activity;
  final PreferenceScreen screen;

  ScreenClickListener(final SettingsActivity activity, final PreferenceScreen screen) {
    this.activity = activity;
    this.screen = screen;
  }

  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    // Replaced on every click; since only this line assigns it, the activity's helper stays null
    // until the screen is first opened.
    activity.callThruHelper = new CallThruPreferences(activity.getPreferenceScreen().getEditor());

    ListPreference countryPreference = (ListPreference) screen.findPreference("settings_key_callthru_country");
    ListPreference numberPreference = (ListPreference) screen.findPreference("settings_key_callthru_number");
    if (VippieApplication.isOnline() && VippieApplication.getSipEngine().isRegistered()) {
      // In the online branch, the listeners and loading are skipped when either list is absent.
      if (countryPreference == null || numberPreference == null) return false;
      countryPreference.setOnPreferenceClickListener(activity);
      numberPreference.setOnPreferenceClickListener(activity);
      activity.callThruHelper.loadCallThruCountries(countryPreference, numberPreference, activity);
    } else {
      Preference callThruOnPreference = screen.findPreference("settings_key_callthru_enabled");
      activity.callThruHelper.initCallThruPreferences(countryPreference, numberPreference, callThruOnPreference, activity);
    }
    // Returning false leaves the click unconsumed, so the framework still opens the screen.
    return false;
  }

}
