/*
 * Builds the tablet's side list of sections and, when the layout has a fragment_container, swaps
 * the detail pane to the fragment for the tapped row. onActivityCreated loads preferences,
 * restores the saved position, opens section 0 and then styles the list from theme attributes.
 * updateContent goes through the MainActivity singleton to drop the current fragments, record the
 * new one and add it to the container in a transaction. The options menu changes the theme,
 * language or effect preference and relaunches the app's launch activity, or opens the radio
 * screen, the settings dialog or the about dialog.
 */
package com.raldebex.inter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.adapters.TitleListAdapter;
import com.raldebex.inter.constants.Constants;
import com.raldebex.inter.directory.Directory;
import com.raldebex.inter.service.RadioList;

public class TitlesFragmentTablet extends SherlockListFragment {
	/**
	 * Static and reassigned each time onActivityCreated runs; the menu handlers, including the
	 * theme dialog's listener, write through it, so they need onActivityCreated to have run first.
	 */
	public static SharedPreferences settings;
	private ListView lv;
	private int mEntry = 0;
	/**
	 * Row index of the section last passed to updateContent, saved under "listPosition".
	 */
	private int mCurPosition = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		
		settings = getActivity().getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);

		// Check whether we're recreating a previously destroyed instance
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState, or the restore reads
			// the default 0.
			mEntry = savedInstanceState.getInt("entry");
			mCurPosition = savedInstanceState.getInt("listPosition");
		}

		// Opens section 0, which the switch in updateContent maps to FragmentRss, and sets
		// mCurPosition to 0 whatever was just restored.
		updateContent(0);

		populateTitles();

		Resources res = getResources();
		lv = getListView();

		// Theme attributes are resolved to resource ids so the list background and divider colours
		// follow the theme that is currently applied.
		TypedValue tv = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.menu_bg, tv, true);
		lv.setBackgroundResource(tv.resourceId);

		TypedValue listDividerLeft = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.listDividerLeftTablet,
				listDividerLeft, true);

		TypedValue listDividerCenter = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.listDividerCenterTablet,
				listDividerCenter, true);

		TypedValue listDividerRight = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.listDividerRightTablet,
				listDividerRight, true);

		// The theme's left, centre and right divider colours feed a left-to-right gradient, which
		// is then drawn one pixel high between rows.
		int[] colors = { res.getColor(listDividerLeft.resourceId),
				res.getColor(listDividerCenter.resourceId),
				res.getColor(listDividerRight.resourceId) };

		GradientDrawable divider = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, colors);

		lv.setDivider(divider);
		lv.setDividerHeight(1);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A zero (transparent) cache colour hint keeps the themed background from being replaced
		// by a solid colour while the list scrolls.
		lv.setCacheColorHint(0);
	}

	/**
	 * Looks up each Directory entry's string resource in index order, then attaches a
	 * TitleListAdapter that is built from the activity alone.
	 */
	public void populateTitles() {
		String[] items;

		items = new String[Directory.getEntryCount()];
		for (int i = 0; i < Directory.getEntryCount(); i++) {
			items[i] = getResources().getString(Directory.getEntry(i).getStringID());
		}
		
		TitleListAdapter titleAdapter = new TitleListAdapter(getActivity());
		
		setListAdapter(titleAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		updateContent(position);
	}

	/**
	 * Change le fragment actif
	 */
	private void updateContent(int position) {
		// Kept in the field, which onSaveInstanceState saves.
		mCurPosition = position;

		// Check to see if we have a frame in which to embed the details
		// fragment directly in the containing UI.
		View detailsFrame = getActivity().findViewById(R.id.fragment_container);
		// Only layouts that contain fragment_container get the swap; otherwise the call just
		// records mCurPosition.
		if (detailsFrame != null) {

			// Both earlier fragments are cleared before the switch records the new one, so the old
			// choice does not linger in MainActivity.
			MainActivity.getInstance().removeActiveFragment();
			MainActivity.getInstance().removeActiveListFragment();

			// Positions 0 to 6 and 8 each map to one fragment; 7 and any other value fall to
			// default, so position 7 shows FragmentRss just as position 0 does.
			switch (mCurPosition) {

			case 0:
				MainActivity.getInstance().setActiveFragment(
						new FragmentRss());
				break;
			case 1:
				MainActivity.getInstance().setActiveFragment(
						new FragmentVideoPager());
				break;
			case 2:
				MainActivity.getInstance().setActiveFragment(
						new FragmentTable());
				break;
			case 3:
				MainActivity.getInstance().setActiveFragment(
						new FragmentCalendar());
				break;
			case 4:
				MainActivity.getInstance().setActiveFragment(
						new FragmentPolls());
				break;
			case 5:
				MainActivity.getInstance().setActiveFragment(
						new FragmentTwitter());
				break;
			case 6:
				MainActivity.getInstance().setActiveFragment(
						new FragmentCommunity());
				break;
			case 8:
				MainActivity.getInstance().setActiveFragment(
						new FragmentPollComments());
				break;
			default:
			{
				MainActivity.getInstance().setActiveFragment(
						new FragmentRss());
				break;
			}
			

			}

			// The list fragment is tried first; if setting its arguments or adding it throws, the
			// catch adds the fragment chosen by the switch instead, and either one gets the
			// activity intent's extras as arguments.
			try {
				MainActivity.getInstance().getListFragment().setArguments(
						getActivity().getIntent().getExtras());
				// Execute a transaction, adding this fragment
				// inside the frame.
				FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
				ft.add(R.id.fragment_container, MainActivity.getInstance()
						.getListFragment());
				ft.commit();

			} catch (Exception e) {
				MainActivity.getInstance().getFragment().setArguments(
						getActivity().getIntent().getExtras());
				// Execute a transaction, adding this fragment
				// inside the frame.
				FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
				ft.add(R.id.fragment_container, MainActivity.getInstance()
						.getFragment());
				ft.commit();
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same keys that onActivityCreated reads back.
		outState.putInt("listPosition", mCurPosition);
		outState.putInt("entry", mEntry);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The radios item is visible only when RadioList.listRadio exists and holds at least one
		// entry; the findItem check covers a menu that lacks the item.
		if (menu.findItem(R.id.menu_radios) != null) {
			if (RadioList.listRadio != null && RadioList.listRadio.size() > 0) {
				menu.findItem(R.id.menu_radios).setVisible(Boolean.TRUE);
			} else {
				menu.findItem(R.id.menu_radios).setVisible(Boolean.FALSE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		

		switch (item.getItemId()) {
			case R.id.menu_toggleTheme:
			{
				// The order of these labels must match the which indexes in the listener's switch:
				// index 3 is the blue label and sets THEME_BLUE.
				final CharSequence[] items = {getResources().getString(R.string.theme_default),
											  getResources().getString(R.string.theme_deep_black),
											  getResources().getString(R.string.theme_pure_white),
											  getResources().getString(R.string.theme_blue),
											  getResources().getString(R.string.theme_green),
											  getResources().getString(R.string.theme_red),
											  getResources().getString(R.string.theme_red_blue),
											  getResources().getString(R.string.theme_white_blue)};
				
				AlertDialog.Builder builderTheme = new AlertDialog.Builder(getActivity());
				builderTheme.setTitle(R.string.theme_title);
				// -1 leaves no item checked, so any tap, even on the theme already in use, fires
				// the listener.
				builderTheme.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						SharedPreferences.Editor editor = settings.edit();

						switch (which) {
						case 0: // Default theme
							Constants.CURRENT_THEME = Constants.THEME_DEFAULT;
							break;
						case 1: // Deep black theme
							Constants.CURRENT_THEME = Constants.THEME_DEEP_BLACK;
							break;
						case 2: // Pure white theme
							Constants.CURRENT_THEME = Constants.THEME_PURE_WHITE;
							break;
						case 3: // Blue theme
							Constants.CURRENT_THEME = Constants.THEME_BLUE;
							break;
						case 4: // Green theme
							Constants.CURRENT_THEME = Constants.THEME_GREEN;
							break;
						case 5: // red theme
							Constants.CURRENT_THEME = Constants.THEME_RED;
							break;
						case 6: // Blue_red theme
							Constants.CURRENT_THEME = Constants.THEME_BLUE_RED;
							break;
						case 7: // White blue theme
							Constants.CURRENT_THEME = Constants.THEME_WHITE_BLUE;
							break;
						}

						// Stored under THEME and committed before the relaunch, so the write has
						// finished before the launch activity starts again.
						editor.putInt("THEME",
								Constants.CURRENT_THEME);

						editor.commit();

						dialog.cancel();
						// Relaunches the package's own launch activity; FLAG_ACTIVITY_CLEAR_TOP
						// clears the activities above it if it is already in the task.
						Intent iTheme = getActivity().getBaseContext().getPackageManager()
								.getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
						iTheme.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(iTheme);

					}
				});
				AlertDialog alertDialogTheme = builderTheme.create();
				alertDialogTheme.show();
				return true;
			}
			
			case R.id.menu_language:
			{
				SharedPreferences.Editor editor = settings.edit();

				// Writes an empty string under LANGUAGE, commits, then relaunches the launch
				// activity the same way the theme path does.
				editor.putString("LANGUAGE",
						"");
				editor.commit();

				Intent iLang = getActivity().getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
				iLang.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iLang);
				
				return true;
			}
			case R.id.menu_effect:
			{
				SharedPreferences.Editor editorEffect = settings.edit();

				// Same write, commit and relaunch steps as the language item, under the EFFECT
				// key.
				editorEffect.putString("EFFECT",
						"");
				editorEffect.commit();

				Intent iEffect = getActivity().getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
				iEffect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iEffect);
				
				return true;
			}
			case(R.id.menu_radios):
			{
				Intent intent = new Intent(getActivity(), ContentActivity.class);
				intent.putExtra("titleId", 4);
				startActivity(intent);

				return true;
			}
			case(R.id.menu_settings):
			{
				SettingsDialogFragment settingsDialogFragment = SettingsDialogFragment.newInstance();
				// The settings and about dialogs both use the tag "dialog" in the activity's
				// fragment manager.
				settingsDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");

				return true;
			}
			case(R.id.menu_about):
			{
				AboutDialogFragment aboutDialogFragment = AboutDialogFragment.newInstance();
				aboutDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");

				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
