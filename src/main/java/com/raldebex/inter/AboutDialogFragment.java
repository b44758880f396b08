package com.raldebex.inter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * About dialog showing the app's name and its version name from the manifest.
 */
public class AboutDialogFragment extends SherlockDialogFragment {

	/**
	 * Public and empty because the framework re-creates the fragment through this constructor
	 * after a configuration change.
	 */
	public AboutDialogFragment() {
	}

	/**
	 * Takes no arguments: the dialog reads everything it shows from the manifest and resources.
	 */
	public static AboutDialogFragment newInstance() {
		return new AboutDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.getDialog().setTitle(R.string.about_title);

		// Left empty if the package cannot be read, so only "Version " is shown.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Converts 16 dp to pixels for this screen, e.g. 32 px at density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		TextView text = new TextView(getActivity());
		text.setPadding(padding, padding, padding, padding);
		// The whole dialog is this one TextView, built in code without a layout.
		text.setText(getString(R.string.app_name) + "\n"
				+ getString(R.string.about_version, version));

		return text;
	}
}
