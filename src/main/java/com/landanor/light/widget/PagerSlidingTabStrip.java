package com.landanor.light.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab strip with a setter for the tab text style alone.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** style is a Typeface style such as Typeface.NORMAL or Typeface.BOLD. */
	public void setTextStyle(int style) {
		// No typeface is passed, only the style; the font family isn't chosen here.
		setTypeface(null, style);
	}
}
