/*
 * Holds the two /proc paths that DeviceInfo reads by implementing this interface.
 */
package com.galrobex.xperiatuner.deviceinfo;

public interface DeviceInfoInterface {
	
	public static final String KERNEL_VERSION = "/proc/version";
	public static final String CPU_INFO = "/proc/cpuinfo";

}
