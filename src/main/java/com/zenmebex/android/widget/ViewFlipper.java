/*
 * A subclass of the platform ViewFlipper with only the constructor used for XML inflation, adding
 * no behaviour.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewFlipper extends android.widget.ViewFlipper {

	public ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
