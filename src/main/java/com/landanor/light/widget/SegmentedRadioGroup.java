package com.landanor.light.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Radio group shown as a row of segments; the segments' look comes from the layout.
 */
public class SegmentedRadioGroup extends RadioGroup {

	/**
	 * Both constructors only pass through; nothing is styled in code.
	 */
	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
