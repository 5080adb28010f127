package com.galrobex.xperiatuner.cpucontrol;

/**
 * Marks the CPU control screen; it declares nothing.
 */
public interface CPUInterface {
}
