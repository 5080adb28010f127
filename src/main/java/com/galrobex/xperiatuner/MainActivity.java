package com.galrobex.xperiatuner;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.galrobex.xperiatuner.fragment.HelpCenterFragment;
import com.galrobex.xperiatuner.fragment.KernelControlFragment;
import com.galrobex.xperiatuner.touchscreen.TouchScreen;

/**
 * The launcher: pages for kernel control, the touch screen and help, each under its title. Its
 * menu sets whether BootService reapplies the saved settings at boot.
 */
public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The page count comes from the titles array. Every position from 2 on is a help page, so
		// three titles give three pages.
		final String[] titles = getResources().getStringArray(R.array.page_titles);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter keeps the fragments it has made, so each position is
				// normally built only once.
				switch (position) {
				case 0:
					return new KernelControlFragment();
				case 1:
					return new TouchScreen();
				default:
					return new HelpCenterFragment();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This is the only checkable item, and onOptionsItemSelected finds it that way.
		menu.add(R.string.set_on_boot).setCheckable(true)
				.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SET_ON_BOOT", false));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.isCheckable()) {
			// Menu items do not toggle themselves. The state is flipped here, then commit saves it
			// under SET_ON_BOOT before returning.
			item.setChecked(!item.isChecked());
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("SET_ON_BOOT", item.isChecked()).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
