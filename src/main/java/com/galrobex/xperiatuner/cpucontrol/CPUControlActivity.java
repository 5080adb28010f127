package com.galrobex.xperiatuner.cpucontrol;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;
import com.galrobex.xperiatuner.R;
import com.galrobex.xperiatuner.helpers.Helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Displays selection dialog for CPU related settings. Will check if phone is
 * rooted and only display certain elements if so.
 */
public class CPUControlActivity extends ActionBarActivity implements
		CPUInterface {
	private static SharedPreferences preferences;

	private CurCPUThread mCurCPUThread;

	// Handler that shows the polled CPU frequency and updates the graph
	protected static Handler mCurCPUHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				mCurFreq.setText(toMHz((String) msg.obj));
				currX = currX + 1;
				// A non-numeric sample, such as the empty string sent when the sysfs file is
				// missing, throws here after the text was already set, so that sample is skipped.
				int freq = Integer.parseInt((String) msg.obj);
				counter = counter + 1;
				addStatPoint(currX, freq, line, graph);
				ArrayList<LinePoint> array = line.getPoints();
				// Once the line holds more than 10 points, the oldest is dropped so the graph
				// scrolls as a sliding window.
				if (line.getSize() > 10) {
					array.remove(0);
				}

				line.setPoints(array);
				// Every 50 samples the graph is rebuilt from a single seed point at the current x,
				// so lines added by addStatPoint do not keep piling up.
				if(counter == 50){
					graph.removeAllLines();
					Line l = new Line();
					line = l;
					LinePoint p = new LinePoint();
					p.setX(currX);
					p.setY(1);
					l.addPoint(p);
					l.setColor(Color.parseColor("#FFBB33"));
					graph.addLine(l);
					counter = 0;
				}
			} catch (NumberFormatException e) {
				Log.e("CPUHandler", e.getMessage());
			}
		}
	};
	private static TextView mCurFreq;

	private SeekBar mMaxSlider;
	private TextView mMaxSpeedText;
	private String mMaxFreqSetting;

	private Spinner cpuGovSpinner;
	private int spinnerCounter = 0;

	private TextView mCoresOnline;

	private final Handler coreHandler = new Handler();

	private String[] availableFrequencies;

	int cpus = 0;

	private JallaTixAdBanner mBanner;

	private static LineGraph graph;

	private static Line line;

	private static int currX = 0;

	private static int counter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.cpucontrol_cards);

		graph = (LineGraph) findViewById(R.id.graph);
		Line l = new Line();
		line = l;
		LinePoint p = new LinePoint();
		p.setX(currX);
		p.setY(1);
		l.addPoint(p);
		l.setColor(Color.parseColor("#FFBB33"));
		graph.addLine(l);
		graph.setLineToFill(0);

		mCoresOnline = (TextView) findViewById(R.id.cores_online);

		mCurFreq = (TextView) findViewById(R.id.currspeed);

		// Global
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		///////////////////////////////////////////////////////////////////////
		// Set up maximum CPU frequency slider
		///////////////////////////////////////////////////////////////////////

		// Prepare array of available frequenices
		availableFrequencies = new String[] {};

		if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies")) {
			String aF = Helpers.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies");
			if (aF != null) {
				availableFrequencies = aF.split(" "); // Array of available CPU frequencies

				// Of course those frequency values may be in arbitrary sequence so let's sort them
				Arrays.sort(availableFrequencies, new Comparator<String>() {
					@Override
					public int compare(String object1, String object2) {
						return Integer.valueOf(object1).compareTo(Integer.valueOf(object2));
					}
				});
			}
		}
		// This is the highest slider index; with no frequency list it is -1.
		int numberOfAvailableFrequencies = availableFrequencies.length - 1;

		//read current maximum cpu frequency from a file
		String maxCPUFreq = "NaN"; // file not available

		if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq")) {
			maxCPUFreq = Helpers.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
		}

		// number of CPU cores
		cpus = Helpers.getNumOfCpus();

		//-------------------------------------------------------------
		// Initialize widgets
		//-------------------------------------------------------------

		// slider
		mMaxSlider = (SeekBar) this.findViewById(R.id.max_slider);
		mMaxSlider.setMax(numberOfAvailableFrequencies);

		// text field
		mMaxSpeedText = (TextView) this.findViewById(R.id.max_speed_text);
		mMaxSpeedText.setText(CPUControlActivity.toMHz(maxCPUFreq));

		// set the slider bar value
		int index = Arrays.asList(availableFrequencies).indexOf(maxCPUFreq);
		mMaxSlider.setProgress(index);

		//-------------------------------------------------------------
		// If rooted, only listener sets and save maximum CPU frequency
		//-------------------------------------------------------------

		// listener
		if (Helpers.isRooted()) {
			// update the CPU frequency if the user changes the slider position
			mMaxSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Only writes after the user has dragged the slider, since mMaxFreqSetting
					// stays null until setMaxSpeed runs.
					if (mMaxFreqSetting != null && !mMaxFreqSetting.isEmpty()) {
						preferences.edit().putString("CPU_MAX_FREQ", mMaxFreqSetting).commit();
						new Thread(new Runnable() {
							public void run() {
								// The cpu0 path is rewritten for each core. Each file is opened
								// with chmod 0666, written, then set back to 0664.
								for (int i = 0; i < cpus; i++) {
									if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu" + i))) {
										Helpers.runCommands("chmod 0666 " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu"
												+ i) + "\n");
										Helpers.runCommands("echo " + mMaxFreqSetting + " > " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu"
												+ i) + "\n");
										Helpers.runCommands("chmod 0664 " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu"
												+ i) + "\n");
									}
								}
							}
						}).start();
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only update the CPU frequency when a user really moves the slider
					// (Unfourtunately, this method is also called for non-user initiated slider changes)
					if (fromUser)
						CPUControlActivity.this.setMaxSpeed(seekBar, progress);
				}
			});
		}

		//-------------------------------------------------------------
		// Disable widgets when not rooted
		//-------------------------------------------------------------

		// make elements disabled if not root
		else {
			mMaxSlider.setEnabled(false);
		}

		////////////////////////////////////////////////////////////////////////
		// Set up CPU governor spinner
		////////////////////////////////////////////////////////////////////////

		// read current CPU governor
		String curGov = "";
		if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor")) {
			curGov = Helpers.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
		}

		// governor spinner
		cpuGovSpinner = (Spinner) this.findViewById(R.id.cpu_gov_spinner);

		// get available CPU scaling governors
		String[] availableGovernors = {""};
		if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors")) {
			availableGovernors = Helpers.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors").split(" ");

			// set adapter content to available governors
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_row);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (int i = 0; i < availableGovernors.length; i++) {
				adapter.add(availableGovernors[i]);
			}

			// apply adapter
			cpuGovSpinner.setAdapter(adapter);
		}

		// set spinner starting value
		index = Arrays.asList(availableGovernors).indexOf(curGov);
		cpuGovSpinner.setSelection(index);

		//-------------------------------------------------------------
		// If rooted, only listener sets and save CPU governor
		//-------------------------------------------------------------

		// listener
		if (Helpers.isRooted()) {
			cpuGovSpinner.setOnItemSelectedListener(new GovListener());
		}

		//-------------------------------------------------------------
		// Disable widgets when not rooted
		//-------------------------------------------------------------

		// make elements disabled if not root
		else {
			cpuGovSpinner.setEnabled(false);
		}

		onlineCoresPolling();

		mBanner = new JallaTixAdBanner(this);
		mBanner.setJallaTixAdBannerListener(mListener);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置居中
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		RelativeLayout mJallaTixAdContainer = (RelativeLayout) this
				.findViewById(R.id.ad_container);

		mJallaTixAdContainer.addView(mBanner.getAdView(), params);
	}

	// Listener catches the governor spinner selection and applies/saves the change
	public class GovListener implements AdapterView.OnItemSelectedListener {
		String selected = null;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Get selected CPU governor
			if (spinnerCounter > 0) {
				selected = parent.getItemAtPosition(position).toString();

				// The sysfs writes run off the UI thread; the preference is saved at once, without
				// waiting for them.
				new Thread(new Runnable() {
					public void run() {
						for (int i = 0; i < cpus; i++) {
							if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i))) {
								Helpers.runCommands("chmod 0666 " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i) + "\n");
								Helpers.runCommands("echo " + selected + " > " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i) + "\n");
								// Restores 0644 here, while the max-frequency path restores 0664.
								Helpers.runCommands("chmod 0644 " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i) + "\n");
							}
						}
					}
				}).start();

				preferences.edit().putString("CPU_GOVERNOR", selected).commit();
			} else {
				spinnerCounter++;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Start current CPU thread if it has not been created yet
		if (mCurCPUThread == null) {
			// Only one polling thread per activity instance, even across repeated resumes.
			mCurCPUThread = new CurCPUThread();
			mCurCPUThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Assumes onResume has run, because mCurCPUThread is created there.
		if (mCurCPUThread.isAlive()) {
			// Terminate thread
			mCurCPUThread.interrupt();
			try {
				mCurCPUThread.join();
			} catch (InterruptedException e) {
			}
		}

		if (mBanner != null) {
			mBanner.destroyAdView();
		}
		coreHandler.removeCallbacksAndMessages(null);
	}

	/*
	 * Create thread to poll current CPU frequency
	 */
	protected class CurCPUThread extends Thread {
		private volatile boolean mInterrupt = false;

		/**
		 * Overrides Thread.interrupt to set a flag instead. A sleeping thread therefore finishes
		 * its current 750 ms wait before the loop sees the flag, and join() in onDestroy can block
		 * for up to that long.
		 */
		public void interrupt() {
			mInterrupt = true;
		}

		@Override
		public void run() {
			try {
				while (!mInterrupt) {
					// Polls every 750 ms and sends an empty string when the file is missing.
					sleep(750);
					String curFreq = "";
					if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq")) {
						curFreq = Helpers.readOneLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
					}
					mCurCPUHandler
							.sendMessage(mCurCPUHandler.obtainMessage(0, curFreq));
				}
			} catch (InterruptedException e) {
				Log.e("CPU Thread", e.getMessage());
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Add a new statistic point
	///////////////////////////////////////////////////////////////////////////

	public static void addStatPoint(int X, int Y, Line l, LineGraph graph) {
		LinePoint p = new LinePoint();
		p.setX(X);
		p.setY(Y);
		l.addPoint(p);
		graph.addLine(l);
	}

	///////////////////////////////////////////////////////////////////////////
	// Regular check for online cores
	///////////////////////////////////////////////////////////////////////////

	public void onlineCoresPolling() {
		// Reschedules itself every 125 ms until onDestroy removes it from coreHandler.
		coreHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A null return from the read would throw at equals below.
				String curCPUState = Helpers.readOneLine("/sys/devices/system/cpu/offline");
				String cores = "";

				// Maps the sysfs "offline" range text to an online core count. For example, "2-3"
				// offline leaves cores 0-1, so 2 are online. An empty string means all cpus are
				// online, and anything unmatched counts as 4.
				if (curCPUState.equals("1-3")) {
					cores = "1";
				} else if (curCPUState.equals("2-3")) {
					cores = "2";
				} else if (curCPUState.equals("3-3")) {
					cores = "3";
				} else if (curCPUState.equals("1")) {
					cores = "1";
				} else if (curCPUState.equals("")) {
					cores = String.valueOf(cpus);
				} else {
					cores = "4";
				}

				mCoresOnline.setText("活跃核心数："+ cores);
				onlineCoresPolling();
			}

		}, 125);

	}

	///////////////////////////////////////////////////////////////////////////
	// Static helper methods
	///////////////////////////////////////////////////////////////////////////

	// Convert a frequency string to MHz text (value divided by 1000)
	private static String toMHz(String mhzString) {
		String r = "NaN";
		try {
			// The null check cannot fail because valueOf either returns a value or throws.
			// Non-numeric input falls to the outer catch and returns "NaN". For example, "1512000"
			// becomes "1512 MHz" through integer division.
			if (Integer.valueOf(mhzString) != null) {
				int val = 0;
				try {
					val = Integer.valueOf(mhzString);
				} catch (NumberFormatException e) {
					Log.e("ToMHZ", e.getMessage());
				}
				r = String.valueOf(val / 1000) + " MHz";
			}
		} catch (NumberFormatException e) {
			Log.e("CPU-toMHz", e.getMessage());
		}
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	///////////////////////////////////////////////////////////////////////////
	// Change the maximum CPU speed
	///////////////////////////////////////////////////////////////////////////

	public void setMaxSpeed(SeekBar seekBar, int progress) {
		// Look up the frequency for the slider position
		String frequency = availableFrequencies[progress];
		mMaxSpeedText.setText(CPUControlActivity.toMHz(frequency));
		mMaxFreqSetting = frequency;
	}

	private JallaTixAdBannerListener mListener = new JallaTixAdBannerListener() {

		@Override
		public void onJallaTixBannerShow(JallaTixAdBanner arg0) {
			Log.i("JallatixSample", "onJallaTixBannerShow");
		}

		@Override
		public void onJallaTixBannerHide(JallaTixAdBanner arg0) {

		}

		@Override
		public void onJallaTixBannerError(JallaTixAdBanner arg0) {
			Log.i("JallatixSample", "onJallaTixBannerError");
		}

		@Override
		public void onJallaTixBannerClose(JallaTixAdBanner arg0) {
			Log.i("JallatixSample", "onJallaTixBannerClose");

		}

		@Override
		public void onJallaTixBannerClick(JallaTixAdBanner arg0) {
			Log.i("JallatixSample", "onJallaTixBannerClick");
		}

		@Override
		public void onJallaTixBannerHideWindow(JallaTixAdBanner arg0) {
			Log.i("JallatixSample", "onJallaTixBannerHideWindow");
		}

		@Override
		public void onJallaTixBannerPopupWindow(JallaTixAdBanner arg0) {
			Log.i("JallatixSample", "onJallaTixBannerPopupWindow");

		}

	};
}
