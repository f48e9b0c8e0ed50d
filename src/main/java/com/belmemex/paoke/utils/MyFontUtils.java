/*
 * Sets Eurostile typefaces on a TextView, loading each font file from the app's assets by a path
 * relative to the assets folder.
 */
package com.belmemex.paoke.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * <p>改变textview字体的工具类.
 */
public class MyFontUtils {

	/**
	 * <p>使用Eurostile_bold.ttf字体.
	 * 
	 * @param tv 使用Eurostile_bold.ttf字体的控件
	 */
	public static void setBoldFontTypeFace(TextView tv) {
		// A new Typeface is created from the asset on every call; nothing is cached between calls.
		Typeface tf = Typeface.createFromAsset(tv.getContext()
				.getAssets(), "font/Eurostile_bold.ttf");
		tv.setTypeface(tf);
	}

	/**
	 * <p>使用Eurostile.ttf字体.
	 * 
	 * @param tv 使用Eurostile.ttf字体的控件
	 */
	public static void setSmallFontTypeFace(TextView tv) {
		Typeface tf = Typeface.createFromAsset(tv.getContext()
				.getAssets(), "font/Eurostile.ttf");
		tv.setTypeface(tf);
	}

}
