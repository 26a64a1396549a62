/*
 * Static helpers for colour shading and lightness, bounded bitmap decoding, showing the keyboard,
 * dp conversion, display size and text colours taken from a ColorMap. scaleBitmap decodes the
 * image twice and closes each stream through close, which logs a failure rather than throwing it.
 */
package com.zenmebex.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class UI {

	/**
	 * Moves each RGB channel by the fraction toward black when isLight, otherwise toward white.
	 */
	public static int offsetColor(int color, float fraction, boolean isLight) {
		// Alpha is kept, and only the three colour channels move.
		return Color.argb(Color.alpha(color),
				offsetChannel(Color.red(color), fraction, isLight),
				offsetChannel(Color.green(color), fraction, isLight),
				offsetChannel(Color.blue(color), fraction, isLight));
	}

	static int offsetChannel(int channel, float fraction, boolean towardBlack) {
		if (towardBlack) {
			// For example, channel 200 with fraction 0.2 gives 160 toward black. Toward white it
			// gives 200 + 55 × 0.2 = 211.
			return Math.round(channel * (1 - fraction));
		}
		return Math.round(channel + (255 - channel) * fraction);
	}

	public static boolean isLightColor(int color) {
		// A weighted sum of the channels scaled to 0..1. For example, pure red gives 0.299, which
		// is not light, and white gives 1.0.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5;
	}

	/**
	 * Decodes the image at the Uri so that its longer side is maxSide: a power-of-two sample size
	 * first, then an exact scale.
	 */
	public static Bitmap scaleBitmap(Context context, Uri uri, int maxSide) throws FileNotFoundException {
		ContentResolver resolver = context.getContentResolver();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream input = resolver.openInputStream(uri);
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeStream(input, null, bounds);
		close(input);

		int sampleSize = 1;
		// The sample doubles while the halved longer side still reaches maxSide. For example, 4000
		// px with maxSide 1000 gives 2, then 4, and stops because 4000/8 = 500.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// A fresh stream is opened because the bounds pass consumed the first one.
		input = resolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		close(input);

		// For example, 3000×2000 with maxSide 1000 samples at 2 to 1500×1000, then scales by 0.667
		// to 1000×667. An image smaller than maxSide is enlarged here.
		float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	static void close(InputStream input) {
		try {
			input.close();
		} catch (IOException e) {
			// A close failure is logged and not rethrown.
			Log.printStackTrace(e);
		}
	}

	public static void activateKeyboardOnEditText(EditText editText) {
		// The EditText takes focus first, so the shown keyboard types into it.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static int px(Context context, int dp) {
		// Converts dp to pixels with the display density. For example, 16 dp at density 2.0 gives
		// 32.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static Point getDisplaySize(android.app.Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static void setTextColor(ColorMap colors, TextView textView, ColorMap.TextColor textColor) {
		// The colour is looked up in the map by the name the TextColor carries.
		textView.setTextColor(colors.getColor(textColor.colorName));
	}

	/**
	 * Colours each TextView found under root by its id.
	 */
	public static void setTextColors(ColorMap colors, View root, Map<Integer, ColorMap.TextColor> textColors) {
		for (Map.Entry<Integer, ColorMap.TextColor> entry : textColors.entrySet()) {
			// Each id in the map must name a TextView under root, or the cast or the call fails.
			setTextColor(colors, (TextView) root.findViewById(entry.getKey()), entry.getValue());
		}
	}
}
