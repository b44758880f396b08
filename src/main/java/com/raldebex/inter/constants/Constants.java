package com.raldebex.inter.constants;

import com.raldebex.inter.R;

/**
 * Values shared by the whole app: the current theme, the chosen language and effect, the ad unit
 * ids and the colour of the club's own row in the table.
 */
public class Constants {

	/**
	 * Style applied by the activities; -1 until MainActivity reads the stored theme or the user
	 * picks one.
	 */
	public static int CURRENT_THEME = -1;

	/**
	 * Style resource ids the user can choose from; once set, CURRENT_THEME holds one of them. The
	 * names match their styles except THEME_BLUE_RED, whose style is AppTheme_RedBlue.
	 */
	public static final int THEME_DEFAULT = R.style.AppTheme_Default;
	public static final int THEME_DEEP_BLACK = R.style.AppTheme_DeepBlack;
	public static final int THEME_PURE_WHITE = R.style.AppTheme_PureWhite;
	public static final int THEME_BLUE = R.style.AppTheme_Blue;
	public static final int THEME_GREEN = R.style.AppTheme_Green;
	public static final int THEME_RED = R.style.AppTheme_Red;
	public static final int THEME_BLUE_RED = R.style.AppTheme_RedBlue;
	public static final int THEME_WHITE_BLUE = R.style.AppTheme_WhiteBlue;

	/**
	 * Language code ("eng", "esp", "fra", "ita", "deu"); empty until one is chosen, so
	 * Util.getLanguage falls back to the stored value.
	 */
	public static String LANGUAGE = "";

	/**
	 * Effect setting ("min" or "max"); empty until read, so Util.getEffect falls back to the
	 * stored value.
	 */
	public static String EFFECT = "";

	/** Ad unit of the banner shown at the bottom of the screens. */
	public static final String MISTERBELL_BANNER = "inter-banner";

	/** Ad unit of the interstitial shown at most once an hour. */
	public static final String MISTERBELL_INTERSTITIAL = "inter-interstitial";

	/** Text colour (ARGB) of the club's own name and points in the league table. */
	public static final int CLUB_COLOR = 0xFF0068A8;
}
