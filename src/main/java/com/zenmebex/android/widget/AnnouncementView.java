package com.zenmebex.android.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;

/**
 * Base of the views that the AnnouncementFragment's flipper shows. buildView runs from the
 * constructor, so subclasses must not initialise the fields that it sets.
 */
public abstract class AnnouncementView extends FrameLayout {

	public AnnouncementView(Context context) {
		super(context);
		buildView();
	}

	protected abstract void buildView();

	public abstract void bindView(CursorHelper cursorHelper);

	public abstract void setColors(ColorMap colors);
}
