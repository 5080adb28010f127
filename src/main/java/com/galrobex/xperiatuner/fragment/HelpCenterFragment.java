/*
 * Fills the help screen's three text views with the text of bundled asset files. onCreateView
 * inflates the layout and calls getFromAssets once per view. getFromAssets reads the named asset
 * line by line into one string.
 */
package com.galrobex.xperiatuner.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrobex.xperiatuner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HelpCenterFragment extends Fragment {

	private TextView cpuGovernor, ioScheduler, aboutMe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_center, null);
		cpuGovernor = (TextView) view.findViewById(R.id.cpu_gov_info); //CPU governors
		ioScheduler = (TextView) view.findViewById(R.id.io_info); // IO Schedulers
		aboutMe = (TextView) view.findViewById(R.id.about_me); // About Me
		
		/*
		 * Set text
		 */
		cpuGovernor.setText(getFromAssets("cpu_governor.txt"));
		ioScheduler.setText(getFromAssets("IoScheduler.txt"));
		aboutMe.setText(getFromAssets("about_me.txt"));

		return view;

	}

	/**
	 * Reads the asset through the fragment's resources, so it needs the fragment to be attached to
	 * an activity.
	 */
	public String getFromAssets(String fileName) {

		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(getResources().getAssets()
					.open(fileName));
		} catch (IOException e) {

			e.printStackTrace();
		}

		BufferedReader bufReader = new BufferedReader(inputReader);
		String line = "";
		StringBuilder text = new StringBuilder();
		try {
			while ((line = bufReader.readLine()) != null) {
				// Each line gets a CRLF ending, so an asset holding "a\nb" comes back as
				// "a\r\nb\r\n", with a trailing break.
				text.append(line + "\r\n");
			}
			bufReader.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

		return text.toString();
	}

}
