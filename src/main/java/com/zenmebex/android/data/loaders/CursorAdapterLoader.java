/*
 * initializeLoader must run before the loader starts, because onCreateLoader needs the context and
 * Uri, and the load callbacks use the adapter it creates. Each load asks the subclass for the
 * projection, where clauses and sort order. It builds one CursorLoader from them and swaps the
 * finished cursor into the adapter.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a query on one content Uri into a CursorAdapter. Subclasses make the adapter and give the
 * projection, where clauses (joined with AND) and sort order.
 */
public abstract class CursorAdapterLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private Context context;
    private Uri contentUri;
    private CursorAdapter adapter;

    public void initializeLoader(Context context, int listItemResourceId, Uri contentUri) {
        this.context = context;
        this.contentUri = contentUri;
        adapter = createAdapter(context, listItemResourceId);
    }

    public CursorAdapter getAdapter() {
        return adapter;
    }

    protected abstract CursorAdapter createAdapter(Context context, int listItemResourceId);

    protected abstract String[] createProjection(Bundle args);

    protected abstract void prepareLoaderSelection(Bundle args, String[] projection,
            List<String> whereClauses, List<String> whereArgs);

    protected abstract String createSortOrder(Bundle args);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = createProjection(args);
        List<String> whereClauses = new ArrayList<String>();
        List<String> whereArgs = new ArrayList<String>();
        prepareLoaderSelection(args, projection, whereClauses, whereArgs);
        // Each clause is wrapped in parentheses so that an OR inside one cannot bind across the
        // AND. For example, ["day = ?", "name LIKE ? OR body LIKE ?"] gives "(day = ?) AND (name
        // LIKE ? OR body LIKE ?)". No clauses give a null selection.
        String selection = whereClauses.isEmpty() ? null
                : "(" + TextUtils.join(") AND (", whereClauses) + ")";
        // whereArgs fill the ? marks in order, so subclasses must add their args in the same order
        // as their clauses.
        return new CursorLoader(context, contentUri, projection, selection,
                whereArgs.toArray(new String[whereArgs.size()]), createSortOrder(args));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the previous cursor open, because the loader owns it and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
