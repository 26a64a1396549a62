package com.zenmebex.android.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.zenmebex.android.Application;

import java.util.ArrayList;

/**
 * Joins the action-bar tabs and the view pager, one page per tab, and saves the tab the visitor
 * picks under featureId + "TabPosition". The first selection after tabSelectCount is reset is
 * the one made while the tabs are built, so it is not saved.
 */
public class TabsAdapter extends FragmentStatePagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	public int tabSelectCount = 0;
	int unselectedPosition = -1;
	AppCompatActivity activity;
	ActionBar actionBar;
	ViewPager viewPager;
	String featureId;
	ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();
	ArrayList<Bundle> fragmentArgs = new ArrayList<Bundle>();

	public TabsAdapter(AppCompatActivity activity, ViewPager viewPager, String featureId) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.actionBar = activity.getSupportActionBar();
		this.viewPager = viewPager;
		this.featureId = featureId;
		viewPager.setAdapter(this);
		viewPager.addOnPageChangeListener(this);
	}

	/**
	 * The pager learns of the page before the action bar selects the first tab, which moves the
	 * pager to it.
	 */
	public void addTab(ActionBar.Tab tab, Class<? extends Fragment> fragmentClass, Bundle args) {
		fragmentClasses.add(fragmentClass);
		fragmentArgs.add(args);
		notifyDataSetChanged();
		tab.setTabListener(this);
		actionBar.addTab(tab);
	}

	public void clearTabs() {
		actionBar.removeAllTabs();
		fragmentClasses.clear();
		fragmentArgs.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fragmentClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(activity, fragmentClasses.get(position).getName(), fragmentArgs.get(position));
	}

	/**
	 * Rebuilt tabs may carry other args at the same position, so every page is made anew.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
		// Setting the tabs navigation mode again re-selects the tab just unselected: not the visitor's pick.
		if (tabSelectCount > 0 && tab.getPosition() != unselectedPosition)
			((Application) activity.getApplication()).getPreferences().putInt(featureId + "TabPosition", tab.getPosition());
		tabSelectCount++;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		unselectedPosition = tab.getPosition();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * While the tabs are rebuilt the pager may have pages the action bar has no tab for yet.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position < actionBar.getTabCount())
			actionBar.getTabAt(position).select();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
