/*
 * Extends SettingsBase with application-level settings queries, access to the editable
 * SettingsEditor store, a reset to defaults and a storage directory that depends on a Context.
 */
package com.rentedex.sip.settings;

import android.content.Context;
import android.net.Uri;

import com.voipswitch.settings.SettingsBase;

import java.io.File;

public interface ApplicationSettings extends SettingsBase {

  public Uri getPrimaryUri();

  public Uri getSecondaryUri();

  public boolean isConfigured();

  public SettingsEditor getPreferenceStore();

  public boolean isTelephonyEnabled();

  public void resetDefaults();

  public int getVersionCode();

  public File getStorageDir(Context ctx);

}
