/*
 * Holds sysfs paths to the kgsl GPU's current, maximum and minimum clock, its available
 * frequencies and its governors. The first group uses a devfreq layout under one device node. The
 * _8064 group covers that chipset; it has no minimum-frequency or available-governors path, and
 * its governor sits under pwrscale/trustzone.
 */
package com.galrobex.xperiatuner.gpucontrol;

public interface GPUInterface {
	
	public static final String currFreq = "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/cur_freq";
	
	public static final String maxFreq = "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/max_gpuclk";
	
	public static final String minFreq = "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/min_freq";
	
	public static final String availableFreqs = "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpu_available_frequencies";
	
	public static final String currGovernor = "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/governor";
	
	public static final String availableGovernors = "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/available_governors";
	
	//chipset 8064
	public static final String currFreq_8064 = "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/gpuclk";
	
	/**
	 * The maximum clock file has the same name in both layouts; only the parent device directory
	 * differs.
	 */
	public static final String maxFreq_8064 = "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/max_gpuclk";
	
	public static final String currGovernor_8064 =  "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/pwrscale/trustzone/governor";
	
	public static final String availableFreqs_8064 = "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/gpu_available_frequencies";
	

}
