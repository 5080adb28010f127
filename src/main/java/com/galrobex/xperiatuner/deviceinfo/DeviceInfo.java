/*
 * Shows the kernel version and CPU details in a screen whose action bar has an up button. On
 * creation it reads the two /proc paths from DeviceInfoInterface through Helpers: one line for the
 * kernel and the whole file for the CPU. A view keeps its layout text when its path does not
 * exist.
 */
package com.galrobex.xperiatuner.deviceinfo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrobex.xperiatuner.R;
import com.galrobex.xperiatuner.helpers.Helpers;

public class DeviceInfo extends ActionBarActivity implements
		DeviceInfoInterface {

	private TextView kernelInfo;
	private TextView cpuInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.device_info));

		setContentView(R.layout.device_info);
		kernelInfo = (TextView) findViewById(R.id.kernel_info);
		cpuInfo = (TextView) findViewById(R.id.cpu_info);

		if (Helpers.doesFileExist(KERNEL_VERSION)) {
			kernelInfo.setText(Helpers.readOneLine(KERNEL_VERSION));
		}

		if (Helpers.doesFileExist(CPU_INFO)) {
			cpuInfo.setText(Helpers.readDeviceInfo(CPU_INFO));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			// Home is handled like the back key, which leaves this screen and returns to whatever
			// opened it.
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

}
