/*
 * Walks a view tree recursively and sets the bundled Myriad Pro typeface on each TextView,
 * including subclasses such as Button and EditText; other leaf views are left unchanged.
 */
package com.dm.paybox.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {

	public static void applyFont(Context context, View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(),
					"fonts/MyriadPro-Regular.otf"));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(context, group.getChildAt(i));
			}
		}
	}
}
