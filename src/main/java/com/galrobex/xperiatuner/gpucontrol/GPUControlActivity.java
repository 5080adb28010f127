package com.galrobex.xperiatuner.gpucontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrobex.xperiatuner.R;
import com.galrobex.xperiatuner.helpers.Helpers;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the GPU's current frequency and governor, and a slider over its available frequencies
 * that sets the maximum one when the phone is rooted.
 */
public class GPUControlActivity extends ActionBarActivity implements GPUInterface {

	private String[] availableFrequencies = new String[] {};

	private TextView mMaxSpeedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.gpu_control));
		setContentView(R.layout.gpucontrol_cards);

		// The 8064 chipset keeps its nodes elsewhere; BootService tells them apart the same way.
		boolean isAPQ8064 = Helpers.doesFileExist(maxFreq_8064);
		final String maxFreqPath = isAPQ8064 ? maxFreq_8064 : maxFreq;

		// The node lists frequencies in Hz separated by spaces. A numeric sort puts the lowest at
		// slider position 0. A text sort would put "100000000" before "27000000".
		String aF = Helpers.readOneLine(isAPQ8064 ? availableFreqs_8064 : availableFreqs);
		if (aF != null) {
			availableFrequencies = aF.trim().split(" ");
			Arrays.sort(availableFrequencies, new Comparator<String>() {
				@Override
				public int compare(String object1, String object2) {
					return Long.valueOf(object1).compareTo(Long.valueOf(object2));
				}
			});
		}

		((TextView) findViewById(R.id.gpu_cur_freq)).setText(toMHz(Helpers.readOneLine(isAPQ8064 ? currFreq_8064 : currFreq)));
		String governor = Helpers.readOneLine(isAPQ8064 ? currGovernor_8064 : currGovernor);
		((TextView) findViewById(R.id.gpu_governor)).setText(governor == null ? "NaN" : governor);

		String curMax = Helpers.readOneLine(maxFreqPath);
		mMaxSpeedText = (TextView) findViewById(R.id.gpu_max_speed_text);
		mMaxSpeedText.setText(toMHz(curMax));

		SeekBar maxSlider = (SeekBar) findViewById(R.id.gpu_max_slider);
		maxSlider.setMax(availableFrequencies.length - 1);
		// indexOf only finds curMax if it is written exactly as in the list. No match gives -1,
		// which SeekBar raises to 0.
		maxSlider.setProgress(Arrays.asList(availableFrequencies).indexOf(curMax));

		// Without root, or without a frequency list, the slider only shows
		if (Helpers.isRooted() && availableFrequencies.length > 0) {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			maxSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Runs only when the finger lifts, so the node is written once per drag.
					// Progress indexes the sorted list, so 3 frequencies give positions 0 to 2.
					String frequency = availableFrequencies[seekBar.getProgress()];
					mMaxSpeedText.setText(toMHz(frequency));
					preferences.edit().putString("GPU_MAX_FREQ", frequency).commit();
					Helpers.runCommands("busybox echo " + frequency + " > " + maxFreqPath);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
		} else {
			maxSlider.setEnabled(false);
		}
	}

	// GPU nodes give Hz, e.g. "450000000" becomes "450 MHz"
	private static String toMHz(String hzString) {
		try {
			// Integer division drops the rest: 487500000 gives "487 MHz". Null or a non-number
			// gives "NaN".
			return Long.parseLong(hzString.trim()) / 1000000 + " MHz";
		} catch (Exception e) {
			return "NaN";
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts like the back key. super still runs afterwards.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
