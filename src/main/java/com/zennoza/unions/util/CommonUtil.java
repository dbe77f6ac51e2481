/*
 * Looks up a drawable by its resource name at runtime; an unknown name gives id 0, which
 * getDrawable rejects by throwing.
 */
package com.zennoza.unions.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CommonUtil {
	/**
	 * @return 应用中名为name的drawable
	 */
	public static Drawable getResourceDrawable(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return context.getResources().getDrawable(id);
	}
}
