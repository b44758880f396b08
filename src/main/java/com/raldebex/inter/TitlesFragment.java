/*
 * Shows the app's home menu: two pages of buttons in a ViewSwitcher, switched by a left and a
 * right menu button, where each content button opens ContentActivity with a numeric titleId. The
 * layout is inflated in onCreateView, but every view is looked up through the activity in
 * onActivityCreated, and onResume and the click handlers rely on those fields. With the "max"
 * effect a click first plays staggered rotations and fades, hiding each button as its animation
 * ends, while an UpdateContentTask on a Timer launches the content after a delay; onResume shows
 * the buttons again. The options menu clears stored settings, picks a theme or opens dialogs, and
 * restarts the app wherever a stored value changes.
 */
package com.raldebex.inter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.animation.AnimationHelper;
import com.raldebex.inter.constants.Constants;
import com.raldebex.inter.service.RadioList;
import com.raldebex.inter.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class TitlesFragment extends SherlockFragment {

	/**
	 * Holds flipper1 and flipper2 as its two pages; nextScreen and prevScreen read their
	 * visibility to know which page is showing.
	 */
	private ViewSwitcher viewSwitcher;
	private RelativeLayout flipper1;
	private RelativeLayout flipper2;
	private Button menuButton1, menuButton2;
	private Button buttonNews, buttonTable, buttonVideos, buttonCalendar, buttonPoll, buttonTwitter, buttonCommunity;

	/**
	 * Menu page on screen, 1 or 2; onSaveInstanceState writes it under "page" so onActivityCreated
	 * can reopen page 2 after the activity is recreated.
	 */
	private int pageMenu;
	
	private Context context;
	private View mContentView;

	/**
	 * Static, assigned in onCreateView from the same InterNewsPrefsFile that
	 * SettingsDialogFragment uses; the options menu writes EFFECT, LANGUAGE and THEME through it.
	 */
	public static SharedPreferences settings;
	
	/**
	 * Page opened once the button animations have run
	 */
	private int pageToLaunch;
	
	public static interface OnItemSelectedListener {

		public void onItemSelected(int articleId, int pageId);
	}
	
	@Override
	public void onResume() {
		
		// The max transitions hide every button they animate once its animation ends, so coming
		// back here would show an empty page; this branch makes all nine buttons visible again and
		// drops leftover animations. It reads context and the button fields, which
		// onActivityCreated sets before onResume runs.
		if (Util.getEffect(context).equals("max")) {
			buttonNews.setVisibility(View.VISIBLE);
			buttonTable.setVisibility(View.VISIBLE);
			buttonVideos.setVisibility(View.VISIBLE);
			buttonCalendar.setVisibility(View.VISIBLE);
			buttonPoll.setVisibility(View.VISIBLE);
			buttonTwitter.setVisibility(View.VISIBLE);
			buttonCommunity.setVisibility(View.VISIBLE);
			menuButton1.setVisibility(View.VISIBLE);
			menuButton2.setVisibility(View.VISIBLE);
			
			buttonNews.clearAnimation();
			buttonTable.clearAnimation();
			buttonVideos.clearAnimation();
			buttonCalendar.clearAnimation();
			buttonPoll.clearAnimation();
			buttonTwitter.clearAnimation();
			buttonCommunity.clearAnimation();
			menuButton1.clearAnimation();
			menuButton2.clearAnimation();	
		}
			
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the buttons inside are not looked up here but through the
		// activity in onActivityCreated.
		mContentView = inflater.inflate(R.layout.titles_frag, null);
		
		// The fragment is rebuilt with its activity, so the selected page comes back only through
		// the "page" value in savedInstanceState.
		setRetainInstance(false);
		
		settings = getActivity().getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);

		return mContentView;
	}
	
	/**
	 * The min effect plays no animation: the content task is scheduled with a delay of 0, so the
	 * page opens as soon as the Timer thread runs it.
	 */
	private void animTransitionMin1(Integer page) {
		
		// The page is stored in a field, which each new TimerTask copies when it is created, so a
		// newer click does not change the page of an older task.
		pageToLaunch = page;
		
		if (page!=null) {
			UpdateContentTask updateContentTask = new UpdateContentTask();
			Timer timer = new Timer();
			timer.schedule(updateContentTask,0);
		}
	}
	
	/**
	 * Does the same as animTransitionMin1 and is called from the second page's buttons.
	 */
	private void animTransitionMin2(Integer page) {
		
		pageToLaunch = page;
		
		if (page!=null) {
			UpdateContentTask updateContentTask = new UpdateContentTask();
			Timer timer = new Timer();
			timer.schedule(updateContentTask,0);
		}
	}
	
	/**
	 * Animates the four first-page buttons, each rotation from AnimationHelper.rotate3DButton and
	 * started 120 ms after the one before it, while both menu buttons fade out.
	 */
	private void animTransitionMax1(Integer page) {
		
		pageToLaunch = page;

		// Fade out the menu buttons
		Animation animMenu1 = AnimationHelper.alphaMenuButtons();
		Animation animMenu2 = AnimationHelper.alphaMenuButtons();
		menuButton1.startAnimation(animMenu1);
		menuButton2.startAnimation(animMenu2);
		
		// Only the first fade has a listener; when it ends it hides both menu buttons at once.
		animMenu1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				menuButton1.setVisibility(View.INVISIBLE);
				menuButton2.setVisibility(View.INVISIBLE);
			}
		});
		
		// Rotate the first group of buttons one after another
		Animation ani = AnimationHelper.rotate3DButton();
		buttonNews.setAnimation(ani);

		Animation anim = AnimationHelper.rotate3DButton();
		anim.setStartOffset(120);
		buttonTable.setAnimation(anim);

		Animation anim1 = AnimationHelper.rotate3DButton();
		anim1.setStartOffset(240);
		buttonVideos.setAnimation(anim1);

		Animation anim2 = AnimationHelper.rotate3DButton();
		anim2.setStartOffset(360);
		buttonCalendar.setAnimation(anim2);

		buttonNews.startAnimation(ani);
		buttonTable.startAnimation(anim);
		buttonVideos.startAnimation(anim1);
		buttonCalendar.startAnimation(anim2);

		// Each listener hides its own button when its rotation ends, so the buttons disappear in
		// the order they started.
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				buttonNews.setVisibility(View.INVISIBLE);
			}
		});

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				buttonTable.setVisibility(View.INVISIBLE);
			}
		});

		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				buttonVideos.setVisibility(View.INVISIBLE);
			}
		});

		anim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Calendar is hidden only if News is already hidden, that is, once the News
				// rotation has ended; News started 360 ms earlier with an animation from the same
				// helper.
				if (buttonNews.getVisibility() == View.INVISIBLE) {
					buttonCalendar.setVisibility(View.INVISIBLE);		
				}
			}
		}); 

		if (page!=null) {
			UpdateContentTask updateContentTask = new UpdateContentTask();
			Timer timer = new Timer();
			// Worked timing: the rotations start at 0, 120, 240 and 360 ms, and the content task
			// is also due at 360 ms, when the last rotation (Calendar) begins.
			timer.schedule(updateContentTask,360);
		}


	}

	/**
	 * Second-page counterpart of animTransitionMax1 for three buttons, Poll, Twitter and
	 * Community, whose rotations start at 0, 120 and 240 ms.
	 */
	private void animTransitionMax2(Integer page) {
		
		pageToLaunch = page;

		// Fade out the menu buttons
		Animation animMenu1 = AnimationHelper.alphaMenuButtons();
		Animation animMenu2 = AnimationHelper.alphaMenuButtons();
		menuButton1.startAnimation(animMenu1);
		menuButton2.startAnimation(animMenu2);
		
		animMenu1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				menuButton1.setVisibility(View.INVISIBLE);
				menuButton2.setVisibility(View.INVISIBLE);
			}
		});
		
		// Rotate the second group of buttons one after another
		Animation ani = AnimationHelper.rotate3DButton();
		buttonPoll.setAnimation(ani);

		Animation anim = AnimationHelper.rotate3DButton();
		anim.setStartOffset(120);
		buttonTwitter.setAnimation(anim);

		Animation anim1 = AnimationHelper.rotate3DButton();
		anim1.setStartOffset(240);
		buttonCommunity.setAnimation(anim1);

		buttonPoll.startAnimation(ani);
		buttonTwitter.startAnimation(anim);
		buttonCommunity.startAnimation(anim1);

		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				buttonPoll.setVisibility(View.INVISIBLE);
			}
		});

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				buttonTwitter.setVisibility(View.INVISIBLE);
			}
		});

		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Community is hidden only once Poll is already hidden, the same check Calendar
				// uses on the first page.
				if (buttonPoll.getVisibility() == View.INVISIBLE) {
					buttonCommunity.setVisibility(View.INVISIBLE);		
				}
			}
		}); 

		if (page!=null) {
			UpdateContentTask updateContentTask = new UpdateContentTask();
			Timer timer = new Timer();
			// 240 ms matches the start offset of the last rotation here, just as 360 ms does on
			// the first page with its extra button.
			timer.schedule(updateContentTask,240);
		}

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// context is the hosting activity; onResume, updateContent and the UpdateContentTask
		// launches use it after this point.
		context = getActivity();
		
		setHasOptionsMenu(true);

		viewSwitcher = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitcher1);
		flipper1 = (RelativeLayout) getActivity().findViewById(R.id.flipper1);
		flipper2 = (RelativeLayout) getActivity().findViewById(R.id.flipper2);

		menuButton1 = (Button) getActivity().findViewById(R.id.menuButtonLeft);
		menuButton2 = (Button) getActivity().findViewById(R.id.menuButtonRight);
		
		// getInt returns 0 when nothing was saved, so a fresh start, or any saved value other than
		// 2, shows page 1 with the left button selected.
		if (savedInstanceState!=null&&savedInstanceState.getInt("page")==2) {
			viewSwitcher.showNext();
			menuButton2.setSelected(true);
			pageMenu=2;
		}
		else {
			menuButton1.setSelected(true);
			pageMenu=1;
		}
		
		menuButton1.setOnClickListener(new View.OnClickListener() {    
			@Override
			public void onClick(View v) {
				prevScreen();
			}
		});

		menuButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextScreen();
			}
		});

		// titleId values sent to ContentActivity: News 0, Table 1, Videos 10 and Calendar 11 on
		// page 1; Poll 7, Twitter 5 and Community 6 on page 2; the radios menu item uses 4.
		buttonNews = (Button) getActivity().findViewById(R.id.buttonNews);
		buttonTable = (Button) getActivity().findViewById(R.id.buttonRank);
		buttonVideos = (Button) getActivity().findViewById(R.id.buttonVideos);
		buttonCalendar = (Button) getActivity().findViewById(R.id.buttonCalendar);
		buttonPoll = (Button) getActivity().findViewById(R.id.buttonPoll);
		buttonTwitter = (Button) getActivity().findViewById(R.id.buttonTwitter);
		buttonCommunity = (Button) getActivity().findViewById(R.id.buttonCommunity);

		buttonNews.setOnClickListener(new View.OnClickListener() {    
			@Override
			public void onClick(View v) {

				// The effect is read again on every click, so a changed setting takes effect
				// without recreating the fragment.
				if (Util.getEffect(getActivity()).equals("max"))
					animTransitionMax1(0);
				else
					animTransitionMin1(0);
			}
		});

		buttonTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.getEffect(getActivity()).equals("max"))
					animTransitionMax1(1);
				else
					animTransitionMin1(1);
			}

		});

		buttonVideos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.getEffect(getActivity()).equals("max")) {

					animTransitionMax1(10);
					
					Intent iVideos = new Intent(context, ContentActivity.class);
					
				}
				else
					animTransitionMin1(10);
			}
		});

		buttonCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.getEffect(getActivity()).equals("max"))
					animTransitionMax1(11);
				else
					animTransitionMin1(11);
			}
		});

		buttonPoll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.getEffect(getActivity()).equals("max"))
					animTransitionMax2(7);
				else
					animTransitionMin2(7);
			}
		});

		buttonTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.getEffect(getActivity()).equals("max"))
					animTransitionMax2(5);
				else
					animTransitionMin2(5);
			}
		});

		buttonCommunity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.getEffect(getActivity()).equals("max"))
					animTransitionMax2(6);
				else
					animTransitionMin2(6);
			}
		});
		
	}
	
	/**
	 * Does nothing while flipper2 is already visible, so repeated taps on the right button never
	 * go past the second page. The button selection and pageMenu are updated before showNext, so a
	 * state save during the transition already records page 2.
	 */
	public void nextScreen() {
		if (!(flipper2.getVisibility() == View.VISIBLE)) {
			menuButton1.setSelected(false);
			menuButton2.setSelected(true);
			// Earlier animations are cleared and new in and out animations are set on every call,
			// because the effect setting may have changed since the last switch.
			viewSwitcher.clearAnimation();
			
			// The "max" effect uses AnimationHelper.shrinkFadeOutAnimation() for the outgoing page;
			// otherwise a plain slide to the left is used.
			if (Util.getEffect(getActivity()).equals("max")) {
				viewSwitcher.setOutAnimation(AnimationHelper.shrinkFadeOutAnimation());
				viewSwitcher.setInAnimation(AnimationHelper.inFromRightAnimation());
			}
			else {
				viewSwitcher.setInAnimation(AnimationHelper.inFromRightAnimation());
				viewSwitcher.setOutAnimation(AnimationHelper.outToLeftAnimation());				
			}
			
			pageMenu=2;
			viewSwitcher.showNext();
		}
	}
	
	/**
	 * Mirror of nextScreen: acts only while flipper1 is hidden, brings the first page in from the
	 * left, slides the second out to the right under the min effect, and records page 1.
	 */
	public void prevScreen() {
		if (!(flipper1.getVisibility() == View.VISIBLE)) {
			
			menuButton1.setSelected(true);
			menuButton2.setSelected(false);
			
			viewSwitcher.clearAnimation();

			if (Util.getEffect(getActivity()).equals("max")) {

				viewSwitcher.setOutAnimation(AnimationHelper.shrinkFadeOutAnimation());				
				viewSwitcher.setInAnimation(AnimationHelper.inFromLeftAnimation());					
			}
			else {
				viewSwitcher.setInAnimation(AnimationHelper.inFromLeftAnimation());				
				viewSwitcher.setOutAnimation(AnimationHelper.outToRightAnimation());				
			}
			
			pageMenu=1;
			viewSwitcher.showPrevious();
		}
	}
	
	/**
	 * Called from UpdateContentTask on the Timer thread; the page id becomes the "titleId" extra
	 * of ContentActivity. With the max effect the default activity transition is replaced by
	 * new_activity and push_up_out, which overridePendingTransition only does when called right
	 * after startActivity.
	 */
	private void updateContent(int titleId) {

		Intent iContent = new Intent(context, ContentActivity.class);
		iContent.putExtra("titleId", titleId);
		startActivity(iContent);
		
		if (Util.getEffect(context).equals("max"))
			getActivity().overridePendingTransition(R.anim.new_activity, R.anim.push_up_out);
	}

	/**
	 * Runs on the Timer thread, not the UI thread, and calls updateContent with the page stored at
	 * click time, unless the fragment has left its activity meanwhile.
	 */
	class UpdateContentTask extends TimerTask {
		private final int page = pageToLaunch;

        @Override
        public void run() {
            if (getActivity() != null)
                updateContent(page);
        }

	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the selected menu page
		if (outState != null)
			outState.putInt("page", pageMenu);
		super.onSaveInstanceState(outState);
	}
	
	/* Creates the menu items */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_main, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The radios item shows only when RadioList.listRadio holds at least one entry; a null
		// list and an empty one both hide it, and the check runs again each time the menu is
		// prepared.
		if (RadioList.listRadio != null && RadioList.listRadio.size() > 0)
			menu.findItem(R.id.menu_radios).setVisible(Boolean.TRUE);
		else
			menu.findItem(R.id.menu_radios).setVisible(Boolean.FALSE);
	}
	
	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Overwrites the stored EFFECT with an empty value, then starts the package's launch
		// activity with FLAG_ACTIVITY_CLEAR_TOP, so the app starts again with that setting
		// cleared.
		case R.id.menu_effect:
			SharedPreferences.Editor editorEffect = settings.edit();
			editorEffect.putString("EFFECT", "");
			editorEffect.commit();

			Intent iEffect = getActivity().getBaseContext()
					.getPackageManager()
					.getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
			iEffect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iEffect);

			return true;

		// Same restart as the effect item, with LANGUAGE cleared instead.
		case R.id.menu_language:
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("LANGUAGE", "");
			editor.commit();

			Intent iLang = getActivity().getBaseContext()
					.getPackageManager()
					.getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
			iLang.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iLang);

			return true;
			
		case R.id.menu_radios:
			// Opens ContentActivity directly with titleId 4, with no delay and no custom
			// transition.
			Intent iRadios = new Intent(getActivity(), ContentActivity.class);

			iRadios.putExtra("titleId", 4);
			startActivity(iRadios);

			return true;

		case R.id.menu_settings:
			// The settings and about dialogs both use the tag "dialog" on the activity's support
			// fragment manager.
			SettingsDialogFragment settingsDialog = SettingsDialogFragment.newInstance();
			settingsDialog.show(getActivity().getSupportFragmentManager(), "dialog");

			return true;

		case R.id.menu_about:
			AboutDialogFragment aboutDialog = AboutDialogFragment.newInstance();
			aboutDialog.show(getActivity().getSupportFragmentManager(), "dialog");

			return true;

		case R.id.menu_toggleTheme:	
			
			// The order of these eight labels must match the indices 0 to 7 in the switch below,
			// since the tapped index alone picks the theme constant.
			CharSequence[] items = {
    				getResources().getString(R.string.theme_default), 
    				getResources().getString(R.string.theme_deep_black),
    				getResources().getString(R.string.theme_pure_white),
    				getResources().getString(R.string.theme_blue), 
    				getResources().getString(R.string.theme_green),
    				getResources().getString(R.string.theme_red),
    				getResources().getString(R.string.theme_red_blue),
    				getResources().getString(R.string.theme_white_blue)
            };

        	AlertDialog.Builder builderTheme = new AlertDialog.Builder(getActivity());
            builderTheme.setTitle(R.string.theme_title);
            // A checked index of -1 leaves no entry selected when the dialog opens.
            builderTheme.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					SharedPreferences.Editor editor = settings.edit();

                    // Example: tapping the fifth label, green, gives which 4, so THEME_GREEN
                    // becomes CURRENT_THEME and is stored under "THEME".
                    switch (which) {
						case 0:
							Constants.CURRENT_THEME = Constants.THEME_DEFAULT;
                    		break;
						case 1:
							Constants.CURRENT_THEME = Constants.THEME_DEEP_BLACK;
							break;
						case 2:
							Constants.CURRENT_THEME = Constants.THEME_PURE_WHITE;
							break;
						case 3:
							Constants.CURRENT_THEME = Constants.THEME_BLUE;
							break;
						case 4:
							Constants.CURRENT_THEME = Constants.THEME_GREEN;
							break;
						case 5:
							Constants.CURRENT_THEME = Constants.THEME_RED;
							break;
						case 6:
							Constants.CURRENT_THEME = Constants.THEME_BLUE_RED;
							break;
						case 7:
							Constants.CURRENT_THEME = Constants.THEME_WHITE_BLUE;
							break;
                    }

                    // The theme is kept both in the static Constants.CURRENT_THEME and in the
                    // preferences, and is committed before the restart below, so the relaunched
                    // activity finds it stored.
                    editor.putInt("THEME", Constants.CURRENT_THEME);
                	editor.commit();

					// The dialog is closed before the launch activity is started again with
					// FLAG_ACTIVITY_CLEAR_TOP.
					dialog.cancel();
					
					// Restart the app so the new theme is applied
					Intent iTheme = getActivity().getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
					iTheme.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					
					startActivity(iTheme);
				
				}
            });                              
   
            AlertDialog alertDialogTheme = builderTheme.create();
            alertDialogTheme.show();
			
			return true;	

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
