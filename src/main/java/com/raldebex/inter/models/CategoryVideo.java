/*
 * Builds an ordered map from video category name to a URL string, chosen by the language that
 * Util.getLanguage reports. The constructor fills the map only for the first matching code among
 * eng, esp, fra, ita and deu; any other value leaves it empty. getLinkByCategory hands out that
 * map, so callers iterate categories in insertion order.
 */
package com.raldebex.inter.models;

import android.content.Context;

import com.raldebex.inter.utils.Util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CategoryVideo {
	
	/**
	 * LinkedHashMap keeps the order of the put calls, so the first category put in a branch is the
	 * first one a caller sees when iterating. A repeated key would replace its URL but keep its
	 * first position.
	 */
	private LinkedHashMap<String, String> linkByCategory = new LinkedHashMap<String, String>();

	public CategoryVideo(Context context) {

		// Util.getLanguage is called again in each else-if, so a language matching none of the
		// five codes costs five calls and gives an empty map. The comparison is case-sensitive,
		// so, for example, ENG matches nothing.
		if(Util.getLanguage(context).equals("eng")) {
			// English set: eight categories, starting with Premier League and ending with
			// International.
			linkByCategory.put("Premier League", "http://xml.eplayer.performgroup.com/eplayer/mrss/kgcl816zit3v14uvaasg76d9z/9776e735a37743b9b7b7d7ff11b21603");
	    	linkByCategory.put("Champions League", "http://xml.eplayer.performgroup.com/eplayer/mrss/kgcl816zit3v14uvaasg76d9z/bea34d73-90f9-42d6-bd6e-0d4ec2566407");
	    	linkByCategory.put("Europa League", "http://xml.eplayer.performgroup.com/eplayer/mrss/kgcl816zit3v14uvaasg76d9z/f3438247d1134d558cc7f554edabd4ce");

	    	linkByCategory.put("Liga", "http://xml.eplayer.performgroup.com/eplayer/mrss/kgcl816zit3v14uvaasg76d9z/a0e22eadc9e74d09af115b26696f18bb");
	    	linkByCategory.put("Serie A", "http://xml.eplayer.performgroup.com/eplayer/mrss/kgcl816zit3v14uvaasg76d9z/81b628fe893b41b2b767fa8cda03a62d");
	    	linkByCategory.put("Bundesliga", "http://xml.eplayer.performgroup.com/eplayer/mrss/kgcl816zit3v14uvaasg76d9z/b1e82e57b7604972b52d56a9598d1131");
	    	linkByCategory.put("Ligue 1", "http://xml.eplayer.performgroup.com/eplayer/mrss/kgcl816zit3v14uvaasg76d9z/a234f1599e0a4576848ead30d0645d6d");
	    	linkByCategory.put("International", "http://xml.eplayer.performgroup.com/eplayer/mrss/kgcl816zit3v14uvaasg76d9z/36a7609997ca403599ffea3435ad4644");
		} else if (Util.getLanguage(context).equals("esp")) {
	    	// Spanish set: six entries, starting with Liga; unlike eng it has no Bundesliga or
	    	// Ligue 1 key.
	    	linkByCategory.put("Liga", "http://xml.eplayer.performgroup.com/eplayer/mrss/ap79919jk0nr1qkyas4qwwoh4/316e44a5-996e-4e15-a4b0-34c73d70e11b");
	    	linkByCategory.put("Champions League", "http://xml.eplayer.performgroup.com/eplayer/mrss/ap79919jk0nr1qkyas4qwwoh4/0208A7B4E086436481D8E5ECAA08EC49");
	    	linkByCategory.put("Europa League", "http://xml.eplayer.performgroup.com/eplayer/mrss/ap79919jk0nr1qkyas4qwwoh4/19072A66DEE7437EAC5CF39C37E00C1");

	    	linkByCategory.put("Premier League", "http://xml.eplayer.performgroup.com/eplayer/mrss/ap79919jk0nr1qkyas4qwwoh4/cd42dacd-c117-49e5-8768-5bd6e1c00b4e");
	    	linkByCategory.put("Serie A", "http://xml.eplayer.performgroup.com/eplayer/mrss/ap79919jk0nr1qkyas4qwwoh4/148e4d8b-bf57-4744-a048-02732f0c2b13");
	    	linkByCategory.put("Fútbol Internacional", "http://xml.eplayer.performgroup.com/eplayer/mrss/ap79919jk0nr1qkyas4qwwoh4/8145fb43-0e7f-4794-94a3-aac049bd699e");
		} else if (Util.getLanguage(context).equals("fra")) {
	    	// The fra set of eight uses its own key strings such as Ligue des Champions. The same
	    	// competition therefore has a different key per language, and callers cannot look up
	    	// one fixed category name across languages.
	    	linkByCategory.put("Ligue 1", "http://xml.eplayer.performgroup.com/eplayer/mrss/1607bjy6itv5112gxhotv9wf6k/dfad873868d74cd3842556ca5786f2a0");
	    	linkByCategory.put("Ligue des Champions", "http://xml.eplayer.performgroup.com/eplayer/mrss/1607bjy6itv5112gxhotv9wf6k/08ef635b2b314121adc8e99610e88ad3");
	    	linkByCategory.put("Ligue Europa", "http://xml.eplayer.performgroup.com/eplayer/mrss/1607bjy6itv5112gxhotv9wf6k/f93db6150d374855a5c5667183b4220d");

	    	linkByCategory.put("Premier League", "http://xml.eplayer.performgroup.com/eplayer/mrss/1607bjy6itv5112gxhotv9wf6k/0a1afad175194831984df298b611b426");
	    	linkByCategory.put("Liga", "http://xml.eplayer.performgroup.com/eplayer/mrss/1607bjy6itv5112gxhotv9wf6k/3e9de21b34c54b36bd3413de286368f1");
	    	linkByCategory.put("Serie A", "http://xml.eplayer.performgroup.com/eplayer/mrss/1607bjy6itv5112gxhotv9wf6k/88f75312615d43b48a73643b5b49f1ff");
	    	linkByCategory.put("Bundesliga", "http://xml.eplayer.performgroup.com/eplayer/mrss/1607bjy6itv5112gxhotv9wf6k/45a43033749b424ea0dcac3c99d6d772");;
	    	linkByCategory.put("Matches Internationaux", "http://xml.eplayer.performgroup.com/eplayer/mrss/1607bjy6itv5112gxhotv9wf6k/877345d2c0df429d9ea9ebba075648dc");
		} else if (Util.getLanguage(context).equals("ita")) {
	    	// ita has only three entries: Italia, Champions League and Internazionale.
	    	linkByCategory.put("Italia", "http://xml.eplayer.performgroup.com/eplayer/mrss/pj66fe6ft9g917nyfjnj86of7/964985e1-76d5-4a3a-e044-002128369326");
	    	linkByCategory.put("Champions League", "http://xml.eplayer.performgroup.com/eplayer/mrss/pj66fe6ft9g917nyfjnj86of7/2fa2fe7e-c680-4def-88b7-eb1f35b5e1e7");
	    	linkByCategory.put("Internazionale", "http://xml.eplayer.performgroup.com/eplayer/mrss/pj66fe6ft9g917nyfjnj86of7/94c778ea-aee7-1ae1-e044-00212836b646");
		} else if (Util.getLanguage(context).equals("deu")) {
	    	// deu follows the eight-entry English layout but begins with Bundesliga and ends with
	    	// Internationale.
	    	linkByCategory.put("Bundesliga", "http://xml.eplayer.performgroup.com/eplayer/mrss/9m7wy2qcrcbg1o92cgprfnm5o/bcafafcd-1b78-4d93-ba37-9a99f05d6ad2");
	    	linkByCategory.put("Champions League", "http://xml.eplayer.performgroup.com/eplayer/mrss/9m7wy2qcrcbg1o92cgprfnm5o/dd8628c1-4c23-424c-a8a3-aee5440c3582");
	    	linkByCategory.put("Europa League", "http://xml.eplayer.performgroup.com/eplayer/mrss/9m7wy2qcrcbg1o92cgprfnm5o/df09d07f-5efa-4181-a8fa-ace5572526aa");

	    	linkByCategory.put("Premier League", "http://xml.eplayer.performgroup.com/eplayer/mrss/9m7wy2qcrcbg1o92cgprfnm5o/9d95955f-7308-4568-80d9-e54cb3b3bb08");
	    	linkByCategory.put("Liga", "http://xml.eplayer.performgroup.com/eplayer/mrss/9m7wy2qcrcbg1o92cgprfnm5o/1d5cfeb3-507e-49ab-bcb5-5add0f610ac7");
	    	linkByCategory.put("Serie A", "http://xml.eplayer.performgroup.com/eplayer/mrss/9m7wy2qcrcbg1o92cgprfnm5o/0e272088-3926-4a8f-a91b-7dff768ca1a5");
	    	linkByCategory.put("Ligue 1", "http://xml.eplayer.performgroup.com/eplayer/mrss/9m7wy2qcrcbg1o92cgprfnm5o/0a0a1707-9409-460b-b98b-8e007c0ef9cc");
	    	linkByCategory.put("Internationale", "http://xml.eplayer.performgroup.com/eplayer/mrss/9m7wy2qcrcbg1o92cgprfnm5o/0e721d53-f723-43ba-a27c-1a7e3a0d65b3");
		}
	}

	/**
	 * Returns the same map object, not a copy, typed as HashMap. It is still a LinkedHashMap, so
	 * iteration keeps insertion order, and changes made by one caller are seen by every later
	 * caller of this instance.
	 */
	public HashMap<String, String> getLinkByCategory() {
		return linkByCategory;
	}
}
