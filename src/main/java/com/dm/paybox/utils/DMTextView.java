/*
 * A TextView whose two-argument setTypeface ignores the typeface passed in and loads a bundled
 * font from assets instead.
 */
package com.dm.paybox.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DMTextView extends TextView {

	public DMTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public DMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DMTextView(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// Only an exact BOLD picks the bold file; BOLD_ITALIC and ITALIC get the regular one.
		if (style == Typeface.BOLD) {
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"fonts/MyriadPro-Bold.otf"));
		} else {
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"fonts/MyriadPro-Regular.otf"));
		}
	}

}
