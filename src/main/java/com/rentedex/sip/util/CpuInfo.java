/*
 * Holds the CPU values that DeviceInfo.getCpuInfo parses from /proc/cpuinfo.
 */
package com.rentedex.sip.util;

/**
 * Cpu information
 * 
 */
public final class CpuInfo {
	public int armVersion;
	public boolean hasNeon;
	public float bogoMips;
}
