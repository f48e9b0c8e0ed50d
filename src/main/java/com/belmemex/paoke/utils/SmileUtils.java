/*
 * Scans the text with CODE and covers each match whose number is in range with an ImageSpan of the
 * drawable found by name. The code characters stay in the text underneath.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat text carries each emoticon as the code "[ee_N]" (N from 1 to 35), named after its
 * drawable ee_N. getSmiledText shows each code as its picture.
 */
public class SmileUtils {
	private static final Pattern CODE = Pattern.compile("\\[(ee_(\\d{1,2}))\\]");
	private static final int COUNT = 35;

	/** text with every known emoticon code covered by its image; other text stays as it is */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// A null text becomes an empty spannable instead of failing.
		Spannable span = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		Matcher m = CODE.matcher(span);
		while (m.find()) {
			int n = Integer.parseInt(m.group(2));
			// The lookup uses the name as written. "[ee_7]" looks up ee_7, "[ee_40]" is out of
			// range, and "[ee_07]" needs a drawable named ee_07. getIdentifier answers 0 when no
			// such drawable exists, and such codes stay as text.
			int resId = n < 1 || n > COUNT ? 0
					: context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
			if (resId != 0) {
				span.setSpan(new ImageSpan(context, resId), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
