/*
 * Holds app-wide helpers: shared key constants, a base URL cached per Context, access to two
 * preference files, language and effect settings resolved from Constants before stored
 * preferences, and a TextView setter that picks HTML or plain rendering. getBaseUrl fills URL_MAP
 * on first use and isDebug depends on it. getSharedPreferences and getCookie use the SHARED_PREFS
 * file. getLanguage and getEffect read a separate file, "InterNewsPrefsFile".
 */
package com.raldebex.inter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.raldebex.inter.constants.Constants;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class Util
{
	public static final String RF_METHOD = "/gwtRequest";
	public static final String AUTH_COOKIE = "authCookie";
	public static final String DEVICE_REGISTRATION_ID = "deviceRegistrationID";
	public static final String ACCOUNT_NAME = "accountName";
	/**
	 * Built from this class's package, giving "com.raldebex.inter.utils.UPDATE_UI".
	 */
	public static final String UPDATE_UI_INTENT = getPackageName() + ".UPDATE_UI";
	public static final String EMAIL_ADDRESS_COMMUNITY = "EMAIL_ADDRESS_COMMUNITY";

	/**
	 * Upper-cased with an English locale so the file name does not change with the device locale,
	 * giving "INTER_PREFS".
	 */
	private static final String SHARED_PREFS = "Inter".toUpperCase(Locale.ENGLISH) + "_PREFS";

	/**
	 * Keyed by Context, held weakly: entries are added on first lookup and go with their context.
	 */
	private static final Map<Context, String> URL_MAP = new WeakHashMap<Context, String>();

	/** Returns the base URL, cached per context. */
	public static String getBaseUrl(Context context)
	{
		// A context not yet seen gets the fixed URL stored under it, so later lookups for that
		// context return the same string.
		String url = URL_MAP.get(context);
		if (url == null)
		{
			url = "https://forums-host.example/";
			URL_MAP.put(context, url);
		}
		return url;
	}

	/** Returns Shared Preferences instance. */
	public static SharedPreferences getSharedPreferences(Context context)
	{
		return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
	}

	/** Returns true if debug mode is enabled. */
	public static boolean isDebug(Context context)
	{
		// True only when the URL cached for this context differs from the fixed address that
		// getBaseUrl stores.
		return !"https://forums-host.example/".equals(getBaseUrl(context));
	}

	/**
	 * Returns the auth cookie stored in the shared preferences.
	 */
	public static String getCookie(Context context)
	{
		String cookie;
		if ("authCookie".equals("") || "authCookie".equals("authCookie")) {
			// Read from the SHARED_PREFS file under AUTH_COOKIE; an empty string comes back when
			// nothing is stored.
			cookie = getSharedPreferences(context).getString(AUTH_COOKIE, "");
		} else cookie = AUTH_COOKIE;
		return cookie;
	}

	public static String getLanguage(Context context)
	{
		// A non-empty Constants.LANGUAGE takes precedence; otherwise the stored "LANGUAGE" value
		// is used, or "" when it is absent.
		if (Constants.LANGUAGE != null && !Constants.LANGUAGE.equals("")) return Constants.LANGUAGE;
		else
		{
			SharedPreferences settings = context.getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);
			return settings.getString("LANGUAGE", "");
		}
	}

	public static String getEffect(Context context)
	{
		// Same order as getLanguage, but with "max" as the default when no EFFECT is stored.
		if(Constants.EFFECT != null && !Constants.EFFECT.equals("")) return Constants.EFFECT;
		else
		{
			SharedPreferences settings = context.getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);
			return settings.getString("EFFECT", "max");
		}
	}

	/**
	 * Returns the package name of this class.
	 */
	private static String getPackageName()
	{
		return Util.class.getPackage().getName();
	}

	public static void setTextMaybeHtml(TextView textView, String text)
	{
		// Null or empty text clears the view rather than leaving old content.
		if (TextUtils.isEmpty(text))
		{
			textView.setText("");
			return;
		}
		// Both characters anywhere count as HTML, so "a < b > c" is rendered through
		// Html.fromHtml.
		if (text.contains("<") && text.contains(">"))
		{
			textView.setText(Html.fromHtml(text));
			// Needed so links in the rendered HTML respond to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else
		{
			textView.setText(text);
		}
	}
}
