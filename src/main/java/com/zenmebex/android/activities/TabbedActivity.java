/*
 * Builds action-bar tabs over a ViewPager from a cursor that subclasses supply through queryTabs,
 * getTabFragmentClass and getTabFragmentArgs. setupTabMode must run first, because it creates the
 * observer and adapter that updateTabs, onResume and onChange rely on. updateTabs closes the
 * previous cursor, rebuilds every tab from the new one and registers the observer on it. A change
 * to the queried data therefore rebuilds the tabs at once while the activity is active, or on the
 * next resume otherwise. With no rows, a single NullTabFragment shows a message and tab navigation
 * is switched off. The selected tab is carried across recreation by the saved state and, per
 * feature, by a preference.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.TabsAdapter;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;

public abstract class TabbedActivity extends FeatureActivity {
  ViewPager viewPager;
  TabsAdapter tabsAdapter;
  Cursor tabCursor;
  /**
   * Set by the observer on each change and cleared in onPause, so onResume rebuilds only for
   * changes that arrive while the activity is paused.
   */
  boolean dataChanged = false;
  ContentObserver contentObserver;
  /**
   * Identifiers already added during the current build; updateTabs uses it to drop repeated rows,
   * keeping the first.
   */
  ArrayList<String> tabIdentifiers = new ArrayList<String>();
  /**
   * Display rotation captured in onCreate. Rotations 1 and 3 from Display.getRotation are the two
   * sideways rotations, and for them the tab labels are white.
   */
  int screenOrientation;
  private final static int ORIENTATION_0 = 0;
  private final static int ORIENTATION_270 = 1;
  private final static int ORIENTATION_90 = 3;

  /**
   * Must return a non-null cursor with tab_identifier and tab_label columns. updateTabs owns it
   * and closes it on the next rebuild, and onDestroy closes it as well.
   */
  abstract Cursor queryTabs();
  abstract Class<? extends Fragment> getTabFragmentClass(String identifier, String label);
  /**
   * Called with the cursor positioned on the tab's own row, so implementations can read further
   * columns of that row.
   */
  abstract Bundle getTabFragmentArgs(String identifier, String label, Cursor tabCursor);

  public TabbedActivity(String featureId, boolean enableTracking) {
    super(featureId, enableTracking);
  } 

  protected String getMessageForEmptyTabs() {
    return getString(R.string.no_items);
  }

  @Override
  protected void onCreate(Bundle state) {
    // The rotation is read once here, before super.onCreate, and updateTabs uses the stored value
    // to choose label colours.
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    screenOrientation = display.getRotation();
    super.onCreate(state);
  }

  @Override
  protected void onPause() {
    dataChanged = false;
    super.onPause();
  }

  @Override
  protected void onResume() {
    // The adapter's select count is reset before the rebuild, in the same way as in the observer's
    // onChange.
    if(dataChanged) tabsAdapter.tabSelectCount = 0;
    if(dataChanged) updateTabs();
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // setupTabMode reads this back when the activity is recreated.
    outState.putInt("position", viewPager.getCurrentItem());
  }

  @Override
  protected void onDestroy() {
    // The observer is detached before the cursor is closed.
    if(tabCursor != null && !tabCursor.isClosed()) {
      tabCursor.unregisterContentObserver(contentObserver);
      tabCursor.close();
    }
    super.onDestroy();
  }

  String tabPositionIdentifier() {
    // Per-feature preference key that selectSavedTab reads; for example, featureId "agenda" gives
    // "agendaTabPosition".
    return featureId + "TabPosition";
  }

  protected void setupTabMode(Bundle state) {
    // The observer and the pager must exist before updateTabs runs, because it registers the
    // observer and fills the adapter built on this pager.
    contentObserver = new ContentObserver();
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    tabsAdapter = createTabsAdapter();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    updateTabs();

    // This runs after updateTabs, so the tabs already exist and the saved instance state overrides
    // the preference applied by updateTabs' own selectSavedTab call. It is skipped in standard
    // mode, which the empty case sets.
    if (state != null
        && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS
        && tabsAdapter.getCount() > 0)
      actionBar.setSelectedNavigationItem(state.getInt("position", 0));
  }

  protected void selectSavedTab() {
    int position = 0;
    PreferencesHelper preferences = getGDApplication().getPreferences();
    if(featureId != null)
      position = preferences.getInt(tabPositionIdentifier());
    // Position 0 needs no call. Out-of-range values are ignored; for example, 5 is ignored when
    // there are 3 tabs.
    if(actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && position > 0 && position < tabsAdapter.getCount() && tabsAdapter.getCount() > 0)
        actionBar.setSelectedNavigationItem(position);
  }

  protected TabsAdapter createTabsAdapter() {
    return new TabsAdapter(this, viewPager, featureId);
  }

  protected void updateNavigationMode(boolean isTabMode) {
    if(isTabMode)
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    else
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
  }

  void updateTabs() {
    // The old cursor is closed and its observer detached before the new query replaces it.
    if (tabCursor != null && !tabCursor.isClosed()) {
      tabCursor.unregisterContentObserver(contentObserver);
      tabCursor.close();
    }

    tabCursor = queryTabs();
    tabsAdapter.clearTabs();
    tabIdentifiers.clear();

    // With no rows, a single placeholder tab carries the empty message, and standard navigation
    // drops the tab bar.
    if (tabCursor.getCount() == 0) {
      Bundle args = new Bundle(1);
      args.putString("message", getMessageForEmptyTabs());
      tabsAdapter.addTab(actionBar.newTab(), NullTabFragment.class, args);
      updateNavigationMode(false);
    } else {
      while(tabCursor.moveToNext()) {
        String tabIdentifier = tabCursor.getString(tabCursor.getColumnIndex("tab_identifier"));
        String tabLabel = tabCursor.getString(tabCursor.getColumnIndex("tab_label"));
        int labelColor;
        // Sideways rotations get white labels, while rotations 0 and 2 use the design's button
        // text colour.
        switch(screenOrientation) {
          case ORIENTATION_270:
            labelColor = getResources().getColor(R.color.white);
            break;
          case ORIENTATION_90:
            labelColor = getResources().getColor(R.color.white);
            break;
          default:
            labelColor = getGatheringDesign().getColors().getColor(ColorMap.TextColor.BUTTON.colorName);
            break;
        }

        // A row that repeats an identifier is skipped, so the first row's label and arguments are
        // used.
        if (!tabIdentifiers.contains(tabIdentifier)) {
          tabIdentifiers.add(tabIdentifier);
          ActionBar.Tab tab = actionBar.newTab().setText(tabLabel);
          tab.setCustomView(R.layout.tab_layout);
          TextView view = (TextView) tab.getCustomView().findViewById(android.R.id.tabcontent);
          view.setText(tabLabel);
          view.setTextColor(labelColor); 
          tabsAdapter.addTab(tab,
              getTabFragmentClass(tabIdentifier, tabLabel),
              getTabFragmentArgs(tabIdentifier, tabLabel, tabCursor));
        }
      }
      updateNavigationMode(true);
      // This comes after the switch to tab mode because selectSavedTab acts only in that mode.
      selectSavedTab();
    }
    // The observer is registered on both paths, so any later change to this cursor's data calls
    // onChange.
    tabCursor.registerContentObserver(contentObserver);
  }

  class ContentObserver extends android.database.ContentObserver {
    public ContentObserver() {
      // new Handler() binds to the looper of the thread that builds the observer in setupTabMode,
      // so onChange runs on that thread.
      super(new Handler());
    }

    @Override
    public void onChange(boolean selfChange) {
      // While the activity is inactive the change is only recorded, so onResume rebuilds. When
      // active, the adapter's select count is reset before the rebuild.
      dataChanged = true;
      if(isActivityActive()) {
        tabsAdapter.tabSelectCount = 0;
        updateTabs();
      }
    }
  }

  public static class NullTabFragment extends com.zenmebex.android.Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.null_tab_fragment, container, false);
      TextView label = (TextView) view.findViewById(android.R.id.empty);
      // The message comes from the arguments that updateTabs supplies in the empty case.
      label.setText(getArguments().getString("message"));
      UI.setTextColor(getGatheringDesign().getColors(), label, ColorMap.TextColor.BODY); 
      return view;
    }
  }
}
