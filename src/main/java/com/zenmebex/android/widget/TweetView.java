/*
 * Constructing the view runs buildView through AnnouncementView, which inflates tweet_view into
 * this frame and keeps its child views in fields. bindView then fills them from a cursor row, and
 * setColors colours them. Both rely on buildView having already run.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;

/**
 * An announcement for one tweet row: profile image, author, screen name, text and time.
 */
public class TweetView extends AnnouncementView {
	/**
	 * These fields have no initializers because buildView assigns them during the super
	 * constructor. An initializer would run afterwards and reset them.
	 */
	WebImageView profileImage;
	TextView authorNameField, screenNameField, textField, timeField;

	public TweetView(Context context) {
		super(context);
	}

	@Override
	protected void buildView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.tweet_view, this);
		// The image view is created in code and added to the profile_image container so that it
		// fills it.
		profileImage = new WebImageView(getContext());
		((ViewGroup) view.findViewById(R.id.profile_image)).addView(profileImage,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		authorNameField = (TextView) view.findViewById(R.id.author_name);
		screenNameField = (TextView) view.findViewById(R.id.screen_name);
		textField = (TextView) view.findViewById(R.id.text);
		timeField = (TextView) view.findViewById(R.id.time);
	}

	@Override
	public void bindView(CursorHelper cursorHelper) {
		profileImage.setImageURL(cursorHelper.getString("profile_image_url"));
		authorNameField.setText(cursorHelper.getString("author_name"));
		// The stored screen name has no "@", so one is prefixed here.
		screenNameField.setText("@" + cursorHelper.getString("screen_name"));
		textField.setText(cursorHelper.getString("text"));
		// The time is shown as the stored text, without formatting.
		timeField.setText(cursorHelper.getString("time"));
	}

	@Override
	public void setColors(ColorMap colors) {
		// The screen name and the time share the secondary colour.
		setBackgroundColor(colors.getColor("bg"));
		authorNameField.setTextColor(colors.getColor(ColorMap.TextColor.PRIMARY.colorName));
		screenNameField.setTextColor(colors.getColor(ColorMap.TextColor.SECONDARY.colorName));
		textField.setTextColor(colors.getColor(ColorMap.TextColor.BODY.colorName));
		timeField.setTextColor(colors.getColor(ColorMap.TextColor.SECONDARY.colorName));
	}
}
