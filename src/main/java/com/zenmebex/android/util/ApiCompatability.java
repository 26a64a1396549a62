package com.zenmebex.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ApiCompatability {

	/**
	 * The theme is used from API 21 on, where getDrawable takes one.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int id, Resources.Theme theme) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return context.getResources().getDrawable(id, theme);
		}
		return context.getResources().getDrawable(id);
	}
}
