package com.raldebex.inter.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Text helpers for the feeds.
 */
public class StringUtils {

	/**
	 * Names of the ISO-8859-1 entities, in code order from 160 (nbsp) to 255 (yuml).
	 */
	private static final String[] LATIN1_ENTITIES = {
		"nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
		"uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
		"deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot",
		"cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
		"Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil",
		"Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
		"ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
		"Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
		"agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil",
		"egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
		"eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide",
		"oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"
	};

	/**
	 * Named entities and the character each stands for.
	 */
	private static final Map<String, Character> ENTITIES = new HashMap<String, Character>();

	static {
		ENTITIES.put("quot", '"');
		ENTITIES.put("amp", '&');
		ENTITIES.put("apos", '\'');
		ENTITIES.put("lt", '<');
		ENTITIES.put("gt", '>');
		for (int i = 0; i < LATIN1_ENTITIES.length; i++) {
			// Index i stands for code 160 + i, so LATIN1_ENTITIES must keep its order, e.g.
			// "eacute" at index 73 gives 233, é.
			ENTITIES.put(LATIN1_ENTITIES[i], (char) (160 + i));
		}
		ENTITIES.put("OElig", '\u0152');
		ENTITIES.put("oelig", '\u0153');
		ENTITIES.put("Scaron", '\u0160');
		ENTITIES.put("scaron", '\u0161');
		ENTITIES.put("Yuml", '\u0178');
		ENTITIES.put("fnof", '\u0192');
		ENTITIES.put("circ", '\u02C6');
		ENTITIES.put("tilde", '\u02DC');
		ENTITIES.put("ensp", '\u2002');
		ENTITIES.put("emsp", '\u2003');
		ENTITIES.put("thinsp", '\u2009');
		ENTITIES.put("ndash", '\u2013');
		ENTITIES.put("mdash", '\u2014');
		ENTITIES.put("lsquo", '\u2018');
		ENTITIES.put("rsquo", '\u2019');
		ENTITIES.put("sbquo", '\u201A');
		ENTITIES.put("ldquo", '\u201C');
		ENTITIES.put("rdquo", '\u201D');
		ENTITIES.put("bdquo", '\u201E');
		ENTITIES.put("dagger", '\u2020');
		ENTITIES.put("Dagger", '\u2021');
		ENTITIES.put("bull", '\u2022');
		ENTITIES.put("hellip", '\u2026');
		ENTITIES.put("permil", '\u2030');
		ENTITIES.put("lsaquo", '\u2039');
		ENTITIES.put("rsaquo", '\u203A');
		ENTITIES.put("euro", '\u20AC');
		ENTITIES.put("trade", '\u2122');
	}

	/**
	 * Longest entity looked for between '&' and ';', e.g. "&#x1F600;" or "&thinsp;".
	 */
	private static final int MAX_ENTITY_LENGTH = 10;

	/**
	 * Replaces HTML entities by their characters: named ones (e.g. "&amp;" -> "&", "&eacute;" ->
	 * "é") and numeric ones in decimal ("&#233;") or hexadecimal ("&#xE9;"). The text is read
	 * once, so "&amp;lt;" gives "&lt;". Unknown or malformed entities are left as they are.
	 */
	public static String unescapeHTML(String source) {
		// The result is never longer than the source: an entity is at least three characters and
		// decodes to at most two.
		StringBuilder result = new StringBuilder(source.length());
		int i = 0;
		while (i < source.length()) {
			char c = source.charAt(i);
			if (c == '&') {
				int end = source.indexOf(';', i + 1);
				// end > i + 1 rejects "&;" and a missing ';' (end is -1). end - i <= 10 allows
				// names of up to nine characters, e.g. "&#x1F600;" has end - i = 8.
				if (end > i + 1 && end - i <= MAX_ENTITY_LENGTH) {
					String decoded = decodeEntity(source.substring(i + 1, end));
					if (decoded != null) {
						result.append(decoded);
						// Scanning goes on after the ';', so decoded text is never read again.
						i = end + 1;
						continue;
					}
				}
			}
			// Here the '&' is copied as text and scanning resumes right after it.
			result.append(c);
			i++;
		}
		return result.toString();
	}

	/**
	 * Returns the text of one entity given without its '&' and ';', or null when it is not one.
	 */
	private static String decodeEntity(String entity) {
		// Never empty: unescapeHTML passes at least one character.
		if (entity.charAt(0) == '#') {
			try {
				int code;
				if (entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')) {
					// "&#x;" parses "" and throws, which gives null.
					code = Integer.parseInt(entity.substring(2), 16);
				} else {
					code = Integer.parseInt(entity.substring(1));
				}
				// Code points above 0xFFFF give two chars (a surrogate pair). Negative or
				// too-large codes throw IllegalArgumentException.
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				// Not a number (NumberFormatException) or not a valid code point
				return null;
			}
		}
		// Case matters: "Eacute" and "eacute" are different characters, and "AMP" is not found.
		Character named = ENTITIES.get(entity);
		return named == null ? null : String.valueOf(named.charValue());
	}
}
