package com.sydara.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.sydara.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the face codes in a text as their pictures. The codes are the R.array.face_info strings
 * that the face grids insert, index-aligned with the same face drawables the grids show.
 */
public class SmileyParser {
	/** Face drawables in the order of R.array.face_info, as in the face grids. */
	private static final int[] FACE_ICONS = { R.drawable.hug, R.drawable.kiss,
			R.drawable.lol, R.drawable.loveliness, R.drawable.mad,
			R.drawable.sad, R.drawable.sweat, R.drawable.biggrin,
			R.drawable.cry, R.drawable.handshake, R.drawable.huffy,
			R.drawable.shocked, R.drawable.shy, R.drawable.smile,
			R.drawable.titter, R.drawable.tongue, R.drawable.beer,
			R.drawable.cake, R.drawable.fendou, R.drawable.funk,
			R.drawable.ha, R.drawable.moon, R.drawable.ok, R.drawable.pig,
			R.drawable.yun, R.drawable.victory };

	private Context context;
	private Map<String, Integer> faceMap = new HashMap<String, Integer>();
	private Pattern pattern;

	public SmileyParser(Context context) {
		this.context = context;
		String[] faceInfo = context.getResources().getStringArray(R.array.face_info);
		StringBuilder regex = new StringBuilder();
		// Only as many codes as both arrays hold are used; extra strings or icons are left out.
		for (int i = 0; i < faceInfo.length && i < FACE_ICONS.length; i++) {
			// If a code appears twice, the later icon is the one kept.
			faceMap.put(faceInfo[i], FACE_ICONS[i]);
			// Codes are joined as alternatives, so where two codes could match at one place, the
			// earlier one in the array wins.
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Quoting makes each code match as it is written, even when it holds regex characters.
			regex.append(Pattern.quote(faceInfo[i]));
		}
		pattern = Pattern.compile(regex.toString());
	}

	/**
	 * Returns the text with each face code covered by its picture. Spans already on the text,
	 * such as inserted pictures, are kept; a null text gives null.
	 */
	public CharSequence replace(CharSequence text) {
		if (text == null || faceMap.isEmpty()) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Every match is one of the map's keys, because the pattern is built from the same
			// strings.
			int resId = faceMap.get(matcher.group());
			builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
