package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the appcompat library's ActionBarActivity, which is not served: a support-v4
 * FragmentActivity whose support action bar is the framework's own.
 */
public class ActionBarActivity extends FragmentActivity {

	/**
	 * Returns the framework ActionBar, unlike appcompat, which returns its own ActionBar type.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
