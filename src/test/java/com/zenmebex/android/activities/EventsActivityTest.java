/*
 * Checks the events screen's day tabs, search, term filter and remembered tab. Event rows are
 * inserted through the providers and the activity is built afterwards. Lists load off the main
 * looper, so waitForRows polls the adapter until it reaches an exact count. The term filter runs
 * through a separate picker activity whose result the test passes back itself.
 */
package com.zenmebex.android.activities;

import static org.junit.Assert.assertEquals;
import static com.zenmebex.android.TestSupport.insert;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.TestSupport;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.ResourceTermProvider;
import com.zenmebex.android.data.providers.TermProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    private static void insertEvent(long id, String name, String day, String startsAt) {
        insert(EventProvider.getContentUri(1), "_id", id, "name", name, "day", day, "sort_starts_at", startsAt);
    }

    /**
     * Waits for an exact count; a list that never settles on count fails with the wait's time-out.
     */
    private static void waitForRows(final ListView list, final int count) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void tabsPerDaySearchAndTermFilter() throws Exception {
        // Three events over two days. Term 7 is attached only to event 3, so the filter should
        // leave that one row.
        insertEvent(1, "Opening keynote", "Mon", "2026-03-02T09:00:00Z");
        insertEvent(2, "Data workshop", "Tue", "2026-03-03T09:00:00Z");
        insertEvent(3, "Closing keynote", "Tue", "2026-03-03T16:00:00Z");
        insert(TermProvider.getContentUri(1), "_id", 7, "resource_type", "events", "name", "Analytics");
        insert(ResourceTermProvider.getContentUri(1), "term_id", 7, "resource_id", 3);

        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        // One tab per distinct day, in start order.
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Mon", actionBar.getTabAt(0).getText());
        assertEquals("Tue", actionBar.getTabAt(1).getText());

        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem search = menu.findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("keynote", false);
        ListView list = (ListView) activity.searchFragment.getView();
        waitForRows(list, 2);
        assertEquals(1, activity.viewAnimator.getDisplayedChild());

        // Collapsing search shows all three events in that list again and brings back child 0.
        search.collapseActionView();
        waitForRows(list, 3);
        assertEquals(0, activity.viewAnimator.getDisplayedChild());
        final MenuItem filter = menu.findItem(R.id.action_term_filter);
        // The filter item becomes visible only after loading finishes, so the test waits for it
        // before selecting it.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return filter.isVisible();
            }
        });
        // Selecting the filter starts the picker for a result. The test builds the picker from
        // that same intent, checks its only term, presses OK and hands the picker's result back
        // with receiveResult.
        activity.onOptionsItemSelected(filter);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        TermFilterActivity picker = Robolectric.buildActivity(TermFilterActivity.class, request).setup().get();
        waitForRows(picker.listView, 1);
        picker.listView.setItemChecked(0, true);
        picker.findViewById(R.id.ok_button).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        waitForRows(list, 1);
        // Only event 3 carries term 7, and the filtered list is shown as child 1.
        assertEquals(3L, list.getAdapter().getItemId(0));
        assertEquals(1, activity.viewAnimator.getDisplayedChild());
    }

    @Test
    public void placeholderTabRebuildOnResumeAndSavedAndRestoredTab() throws Exception {
        ActivityController<EventsActivity> controller = Robolectric.buildActivity(EventsActivity.class).setup();
        ActionBar actionBar = controller.get().getSupportActionBar();
        // With no events the screen still shows one placeholder tab, in standard rather than tab
        // navigation mode.
        assertEquals(1, actionBar.getTabCount());
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, actionBar.getNavigationMode());

        // Rows are inserted while paused; the test expects resume to rebuild the tabs from them
        // and switch to tab mode.
        controller.pause();
        insertEvent(1, "Opening keynote", "Mon", "2026-03-02T09:00:00Z");
        insertEvent(2, "Data workshop", "Tue", "2026-03-03T09:00:00Z");
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Tue", actionBar.getTabAt(1).getText());
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());

        actionBar.getTabAt(1).select();
        // Selecting a tab stores its position under "eventsTabPosition", and a newly built
        // activity selects that tab.
        assertEquals(1, controller.get().getGDApplication().getPreferences().getInt("eventsTabPosition"));
        EventsActivity again = Robolectric.buildActivity(EventsActivity.class).setup().get();
        assertEquals(1, again.getSupportActionBar().getSelectedNavigationIndex());

        // The preference is reset to 0, yet recreate still restores tab 1, so the saved instance
        // state wins over the preference.
        controller.get().getGDApplication().getPreferences().putInt("eventsTabPosition", 0);
        controller.recreate();
        assertEquals(1, controller.get().getSupportActionBar().getSelectedNavigationIndex());
    }
}
