/*
 * metrics() takes the display metrics of the context stored by init, or of the system resources
 * before init; dp2Pix and screenSize both read from it. getRoundedCornerBitmap masks a bitmap into
 * a new one: it draws an opaque rounded rectangle, draws the source over it with SRC_IN, and then
 * may stroke a border.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * Screen measures of the app's display (set by init in PaokeApplication.onCreate; the system
 * display before that) and bitmap shaping.
 */
public class ViewUtils {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	private static DisplayMetrics metrics() {
		return (mContext == null ? Resources.getSystem() : mContext.getResources()).getDisplayMetrics();
	}

	/** dp to whole pixels, rounded */
	public static int dp2Pix(float dp) {
		// 10dp at density 1.5 is 15px; 3dp at 1.5 is 4.5, which rounds to 5.
		return Math.round(dp * metrics().density);
	}

	/** {width, height} of the screen in pixels */
	public static int[] screenSize() {
		DisplayMetrics dm = metrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * A copy of bm with corners rounded by roundPx pixels and, when borderWidth is above 0, a
	 * border of that width in borderColor along the rounded edge. bm itself is left as it was.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bm, int borderColor, int roundPx, int borderWidth) {
		// The output is always ARGB_8888, whatever bm's config, so its corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		RectF rectF = new RectF(rect);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff000000);
		// This opaque shape is the mask: with SRC_IN the next draw keeps source pixels only where
		// the shape has alpha, so the corners stay transparent.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, rect, rect, paint);
		if (borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderWidth);
			border.setColor(borderColor);
			float half = borderWidth / 2f;
			// The stroke is centred on its outline, so insetting by half its width keeps the
			// border wholly inside the bitmap.
			rectF.inset(half, half);
			canvas.drawRoundRect(rectF, roundPx, roundPx, border);
		}
		return output;
	}
}
