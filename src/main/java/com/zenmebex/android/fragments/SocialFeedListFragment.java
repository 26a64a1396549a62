/*
 * onCreateView builds the list, creates the nested loader and shows its adapter. onActivityCreated
 * then starts loader 0 and passes it the fragment's arguments as its args bundle. The loader's
 * overrides supply the adapter, the projection, the where clauses with their arguments, and the
 * sort order.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.CursorAdapterLoader;
import com.zenmebex.android.data.providers.PostProvider;

import java.util.List;

/**
 * Lists the stored posts of the entity given by the "feature_id" and "entity_id" arguments,
 * newest first.
 */
public class SocialFeedListFragment extends Fragment {

    /**
     * Set in onCreateView. onActivityCreated runs after it and needs the field already set.
     */
    SocialFeedListLoader socialFeedListLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_feed_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        socialFeedListLoader = new SocialFeedListLoader(getActivity());
        listView.setAdapter(socialFeedListLoader.getAdapter());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, getArguments(), socialFeedListLoader);
    }

    class SocialFeedListLoader extends CursorAdapterLoader {

        /**
         * The class is an inner class so it can call the fragment's getActiveGathering. The Uri is
         * fixed to the gathering that is active when the loader is built.
         */
        SocialFeedListLoader(Context context) {
            initializeLoader(context, R.layout.social_feed_list_item,
                    PostProvider.getContentUri(getActiveGathering().getId()));
        }

        @Override
        protected CursorAdapter createAdapter(Context context, int listItemResourceId) {
            // Columns and view ids pair by position: author_name fills social_feed_author, text
            // fills social_feed_text and created_at fills social_feed_time.
            return new SimpleCursorAdapter(context, listItemResourceId, null,
                    new String[] { "author_name", "text", "created_at" },
                    new int[] { R.id.social_feed_author, R.id.social_feed_text, R.id.social_feed_time },
                    0);
        }

        @Override
        protected String[] createProjection(Bundle args) {
            // _id is listed because CursorAdapter requires it.
            return new String[] { "_id", "author_name", "text", "created_at" };
        }

        @Override
        protected void prepareLoaderSelection(Bundle args, String[] projection,
                List<String> whereClauses, List<String> whereArgs) {
            whereClauses.add("feature_kind = ?");
            // The feature_kind column is matched against the argument named "feature_id".
            whereArgs.add(args.getString("feature_id"));
            whereClauses.add("entity_id = ?");
            // Bundle.getLong yields 0 when "entity_id" is missing. For example, entity 42 is bound
            // as "42".
            whereArgs.add(String.valueOf(args.getLong("entity_id")));
        }

        @Override
        protected String createSortOrder(Bundle args) {
            // The order is by the stored created_at value.
            return "created_at DESC";
        }
    }
}
