package com.rentedex.sip.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.rentedex.sip.R;
import com.rentedex.sip.VippieApplication;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Contains information about this device
 * 
 */
public final class DeviceInfo {

	/** Empty value entry */
	public static final String emptyValue = null;
	
	/** The cpu information cache */
	private static CpuInfo cpuInfoCache = null;

	/** The system log tag */
	public static final String sysLogTag = String.format("[%s] Dialer - Sys Log", VippieApplication.getContext()
			.getString(R.string.app_name));

	/** The android sdk version */
	private static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	
	/**
	 * Read once at class load. The comparison is case-insensitive through the lower-casing.
	 */
	private static boolean isSamsung = Build.MANUFACTURER.toLowerCase().equals("samsung");

	/**
	 * Determines if application is running as a debug build or not
	 * 
	 * @return true - if debug build is running, false if not
	 */
	public static boolean isDebugBuild() {
		// Fixed at false; nothing is checked at runtime.
		return false;
	}

	/**
	 * Determines if logger is enabled or not
	 * 
	 * @return true - if the logger is enabled, false if not
	 */
	public static boolean isLoggingEnabled() {
		// Fixed at true; nothing is checked at runtime.
		return true;
	}
	
	public static boolean isNexusDevice() {
		// True for any Samsung device and for any model name containing "nexus s", whatever the
		// maker.
		return isSamsung || Build.MODEL.toLowerCase().contains("nexus s") || Build.MODEL.toLowerCase().contains("nexus s 4g");
	}
	
	/**
	 * Returns the android sdk version
	 * 
	 * @return the android sdk version
	 */
	public static int getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Returns the actual application version of the dialer
	 * 
	 * @return the dialer app version
	 */
	public static String getAppVersion() {
		// Stays "" if the package lookup throws.
		String versionName = "";
		
		try {
			Context context = VippieApplication.getContext();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch(Exception e){
			com.voipswitch.util.Logger.info(e);
		}
		
		return versionName;
	}
	
	/**
	 * Loads information about device
	 * 
	 * @return cpu information object
	 */
	public static CpuInfo getCpuInfo() {
		// Parsed once per process; later calls return the same object, even when the first read
		// failed and left defaults.
		if(cpuInfoCache != null) {
			return cpuInfoCache;
		}
		
		CpuInfo i = new CpuInfo();
		String s;
		
		FileInputStream fs = null; 
		try {
			fs = new FileInputStream("/proc/cpuinfo");
			byte[] buffer = new byte[4096];
			
			// Only the first read of at most 4096 bytes is parsed. Anything later in the file is
			// never seen. A -1 result makes the String constructor throw, which the outer catch
			// logs.
			int readBytes = fs.read(buffer);
			s = new String(buffer, 0, readBytes);
			
			int index = s.indexOf("ARMv");
			if(index >= 0) {
				// Takes one digit after "ARMv", e.g. "ARMv7" -> 7.
				i.armVersion = s.charAt(index + 4) - '0';
			}
			
			// Any "neon" anywhere in the text sets the flag.
			if(s.indexOf("neon") >= 0) {
				i.hasNeon = true;
			}
			int start = s.indexOf("BogoMIPS");
			if(start >= 0) {
				try {
					start = s.indexOf(":", start);
					if(start >= 0) {
						// Only the first BogoMIPS line is used, e.g. "BogoMIPS : 996.14\n" ->
						// 996.14. With no newline after the colon, end is -1, substring throws,
						// and the whole text is logged.
						int end = s.indexOf("\n", start + 1);
						String mips = s.substring(start + 1, end).trim();
						com.voipswitch.util.Logger.debug("MIPS: " + mips);
						i.bogoMips = Float.parseFloat(mips);
					}
				}
				catch(Exception e) {
					com.voipswitch.util.Logger.warn("Error while parsing cpu mips: " + e);
					com.voipswitch.util.Logger.info("*** CPU INFO ***");					
					com.voipswitch.util.Logger.info(s);
					com.voipswitch.util.Logger.info("*** CPU INFO ***");					
				}
			}
		}
		catch(Exception e) {
			com.voipswitch.util.Logger.info(e);
		}
		finally {
			if(fs != null) {
				try	 {
					fs.close();
				} catch(IOException e) {
					com.voipswitch.util.Logger.info(e);
				}				
			}
		}
		
		// Cached even after an exception, so a failed parse is never retried.
		cpuInfoCache = i;
		return i;
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static String getModel() {
		return Build.MODEL;
	}
}
