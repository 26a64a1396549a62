/*
 * Rotates announcements, drawn from messages and tweets, through a fading view flipper. Two
 * loaders each deliver a cursor. Every finished load stores its cursor by loader id, rebuilds one
 * merged cursor with messages ahead of tweets, and restarts a handler-driven runnable. Each run
 * advances the merged cursor, wrapping to the first row, picks a view class from the row's
 * announcement_type column, binds a pooled or new view, shows it, and schedules itself five
 * seconds later. The runnable is removed on pause, on loader reset and before every repost, which
 * keeps a single rotation chain.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.MessageActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.widget.AnnouncementView;
import com.zenmebex.android.widget.TweetView;
import com.zenmebex.android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementFragment extends Fragment {
    /**
     * Latest cursor from each loader, keyed by MESSAGE_LOADER_ID or TWEET_LOADER_ID; a loader that
     * has not finished has no entry, so its lookup yields null.
     */
    Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>(2);
    MergeCursor mergeCursor;
    ViewFlipper flipper;
    Handler flipperHandler;
    Runnable flipperRunnable;
    /**
     * Pool of views created so far, appended in the same order as the flipper's children, so a
     * view's index here is also its child index in the flipper.
     */
    List<AnnouncementView> announcementViews = new ArrayList<AnnouncementView>(4);

    public static final int MESSAGE_LOADER_ID = 0, TWEET_LOADER_ID = 1;
    /**
     * Maps the constant announcement_type value that each loader's projection adds to the view
     * class that renders such a row.
     */
    static final Map<String, Class<? extends AnnouncementView>> ANNOUNCEMENT_TYPE_MAP = new HashMap<String, Class<? extends AnnouncementView>>(2);

    static {
        ANNOUNCEMENT_TYPE_MAP.put("message", MessageView.class);
        ANNOUNCEMENT_TYPE_MAP.put("tweet", TweetView.class);
    }

    abstract class AnnouncementLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        Context context;

        AnnouncementLoader(Context context) {
            this.context = context;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Stops any pending rotation step before the cursor it reads is replaced.
            flipperHandler.removeCallbacks(flipperRunnable);

            cursors.put(loader.getId(), cursor);
            // The new merged cursor starts before its first row, so the next step shows the first
            // message, or the first tweet if there are no messages.
            mergeCursor = new MergeCursor(
                    new Cursor[]{cursors.get(MESSAGE_LOADER_ID), cursors.get(TWEET_LOADER_ID)}
            );

            flipperHandler.post(flipperRunnable);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // No step may run against a cursor the loader is releasing; with mergeCursor null, a
            // later run hides the flipper.
            flipperHandler.removeCallbacks(flipperRunnable);
            mergeCursor = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flipperHandler = new Handler();
        flipperRunnable = new Runnable() {
            @Override
            public void run() {
                // With no rows the flipper is hidden and no further step is scheduled; a later
                // load or resume starts the chain again.
                if (mergeCursor == null
                        || mergeCursor.isClosed()
                        || mergeCursor.getCount() == 0) {
                    flipper.setVisibility(View.GONE);
                    return;
                }

                flipper.setVisibility(View.VISIBLE);
                // Wraps to the start: with three rows, once the third is shown moveToNext fails
                // and moveToFirst returns to row one.
                if (mergeCursor.moveToNext() || mergeCursor.moveToFirst()) {
                    CursorHelper c = new CursorHelper(mergeCursor);

                    // A view other than the one on screen is taken so the fade-out and fade-in
                    // animate two distinct children.
                    AnnouncementView view = getAvailableView(ANNOUNCEMENT_TYPE_MAP.get(c.getString("announcement_type")));
                    view.bindView(c);
                    // The list index is the flipper child index because createAnnouncementView
                    // adds each view to both together.
                    flipper.setDisplayedChild(announcementViews.indexOf(view));

                    flipperHandler.postDelayed(this, 5000);
                }
            }
        };
    }

    /**
     * Returns the first pooled view of the requested class that is not currently displayed,
     * creating one otherwise; since only one view is on screen, the pool never holds more than two
     * views of any class.
     */
    AnnouncementView getAvailableView(Class<? extends AnnouncementView> viewClass) {
        for (AnnouncementView view : announcementViews)
            if (viewClass.isInstance(view) && view != flipper.getCurrentView())
                return view;

        return createAnnouncementView(viewClass);
    }

    /**
     * Builds the view reflectively through a public constructor taking a Context, colors it from
     * the gathering design and registers it in both the pool and the flipper; on any failure the
     * exception is logged and null is returned.
     */
    AnnouncementView createAnnouncementView(Class<? extends AnnouncementView> viewClass) {
        AnnouncementView view = null;

        try {
            view = viewClass.getConstructor(Context.class).newInstance(getActivity());
            view.setColors(getGatheringDesign().getColors());
            announcementViews.add(view);
            flipper.addView(view);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(MESSAGE_LOADER_ID, null, new AnnouncementLoader(getActivity()) {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The constant first column tags every message row with 'message', letting the
                // runnable choose MessageView; tweet rows carry 'tweet' the same way.
                String[] projection = new String[]{
                        "'message' as announcement_type",
                        "_id",
                        "subject",
                        "time",
                        "body"
                };

                // Only messages whose author_id is null are loaded, and the URI carries the home
                // feature's rotating message limit.
                return new CursorLoader(
                        context,
                        MessageProvider.getContentUri(
                                getActiveGathering().getId(),
                                getHomeFeature().getRotatingMessageLimit()
                        ),
                        projection,
                        "author_id IS NULL",
                        null,
                        null
                );
            }
        });

        getLoaderManager().initLoader(TWEET_LOADER_ID, null, new AnnouncementLoader(getActivity()) {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                final String[] projection = new String[]{
                        "'tweet' as announcement_type",
                        "tweet_id",
                        "profile_image_url",
                        "author_name",
                        "screen_name",
                        "text",
                        "time",
                };

                return new CursorLoader(
                        getActivity(),
                        TweetProvider.getContentUri(getActiveGathering().getId()),
                        projection,
                        null,
                        null,
                        null
                );
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root must be the ViewFlipper the rotation draws into, and it is returned as
        // the fragment's whole view.
        flipper = (ViewFlipper) inflater.inflate(R.layout.tweet_fragment, container, false);
        flipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        flipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
        return flipper;
    }

    @Override
    public void onPause() {
        // Stops the rotation so no view is rebound while the fragment is paused.
        flipperHandler.removeCallbacks(flipperRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        // A step queued by a load before the resume is dropped, so only one rotation chain runs.
        flipperHandler.removeCallbacks(flipperRunnable);
        flipperHandler.post(flipperRunnable);
        super.onResume();
    }

    static class MessageView extends AnnouncementView implements View.OnClickListener {
        long messageId;

        TextView subjectField, timeField, bodyField;

        public MessageView(Context context) {
            super(context);
        }

        @Override
        protected void buildView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.message_announcement, this);
            view.setOnClickListener(this);
            subjectField = (TextView) view.findViewById(R.id.subject);
            timeField = (TextView) view.findViewById(R.id.time);
            bodyField = (TextView) view.findViewById(R.id.body);
        }

        @Override
        public void bindView(CursorHelper cursorHelper) {
            // The id is kept for onClick, which opens MessageActivity for this message.
            messageId = cursorHelper.getLong("_id");
            String body = cursorHelper.getString("body");

            subjectField.setText(cursorHelper.getString("subject"));
            timeField.setText(cursorHelper.getString("time"));

            // The body is stored as HTML and shown as plain text; when it is null the field is not
            // updated.
            if (body != null) bodyField.setText(Html.fromHtml(body).toString());
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), MessageActivity.class);
            intent.putExtra("message_id", messageId);
            getContext().startActivity(intent);
        }

        @Override
        public void setColors(ColorMap colors) {
            // Colors the background and the subject and body text; the time field keeps its layout
            // color.
            setBackgroundColor(colors.getColor("bg"));
            subjectField.setTextColor(colors.getColor(ColorMap.TextColor.PRIMARY.colorName));
            bodyField.setTextColor(colors.getColor(ColorMap.TextColor.BODY.colorName));
        }
    }
}
