/*
 * Gives subclasses shared multi-select list behaviour. onViewCreated gets the adapter from the
 * subclass and turns on multiple choice. It also installs a click listener that redraws the tapped
 * row and tells TopicsExpertsActivity whether to show the bottom bar front. getSelectedIds turns
 * checked positions into item ids and logs one Flurry event for each selected item.
 */
package com.zalbevel.audvisorapp.android.fragments;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.controller.TopicsExpertsActivity;
import com.zalbevel.audvisorapp.android.intf.ListItem;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Base for multi-select lists. Subclasses must call setListView in onCreateView, since the methods
 * below dereference listView.
 */
public abstract class ListBaseFragment extends BaseFragment {

	/**
	 * Supplied by the subclass via setListView. It stays null until then.
	 */
	private ListView listView;
	private BaseAdapter listFragmentAdapter;
	
	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	@Override
	public boolean shouldShowBottomBarFront() {
		boolean shouldShowFront = true;
		// The front shows only when nothing is checked: 0 checked returns true, 2 checked returns
		// false.
		int checkedCount = listView.getCheckedItemCount();
		if (checkedCount > 0) {
			shouldShowFront = false;
		}
		return shouldShowFront;
	}
	
	@Override
	public ArrayList<Integer> getSelectedIds() {
		
		int index = 0;
		// This array can keep entries whose value is false for rows that were checked and then
		// unchecked, so each value is tested below.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		ArrayList<Integer> selectedIds = new ArrayList<Integer>();
		int size = checked.size(); 
		while (index < size) {
			// The index is incremented inside the test, so keyAt(index - 1) reads the same entry.
			// With {0:true, 3:false, 5:true}, the ids of items 0 and 5 are returned.
			if (checked.valueAt(index++)) {
				ListItem listItem = provideDataSource().get(checked.keyAt(index - 1));
				selectedIds.add(listItem.getId());
				String value = null;
				// identity 1 marks a topic, anything else an expert
				if (listItem.getIdentity() == 1) {
					value = Constants.EVENT_TOPICS_MENU_TOPICS_TITLE_PART1;
				} else {
					value = Constants.EVENT_EXPERT_MENU_EXPERT_TITLE_PART1;
				}
				// The event name joins a topic or expert prefix, the title passed through
				// CommonUtility.getBlankSpaceFreeString and a shared suffix. Each call to
				// getSelectedIds logs the events again.
				FlurryAgent.logEvent(value
						+ CommonUtility.getBlankSpaceFreeString(listItem
								.getTitle())
						+ Constants.EVENT_EXPERT_TOPICS_MENU_TITLE_PART2);
			}
		}
		return selectedIds;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listFragmentAdapter = getAdapter();
		listView.setAdapter(listFragmentAdapter);
		// In multiple choice mode the ListView flips an item's checked state before calling the
		// click listener, so isItemChecked below sees the new state.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				// The adapter's row layout must contain both of these views, or the listener
				// throws a NullPointerException.
				ImageView checkedView = (ImageView) v.findViewById(R.id.img_menu_selected);
				ImageView menuItem = (ImageView) v.findViewById(R.id.img_menu_item);
				if (listView.isItemChecked(index)) {
					checkedView.setVisibility(View.VISIBLE);
					// Checked rows are drawn at full opacity, and unchecked rows are dimmed to
					// 0.3.
					menuItem.setAlpha(Float.parseFloat("1"));
				} else {
					checkedView.setVisibility(View.INVISIBLE);
					menuItem.setAlpha(Float.parseFloat("0.3"));
				}
				((TopicsExpertsActivity)getActivity()).toggleBottomBar(shouldShowBottomBarFront());
			}
		});
		// Super is called last and only adds the lifecycle log line.
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * @return list fragment adapter 
	 */
	protected abstract BaseAdapter getAdapter();
	
	/**
	 * @return the tag for the list fragment
	 */
	public abstract String getFragmentTag();
	
	protected abstract ArrayList<ListItem> provideDataSource();

	/**
	 * Passed by subclasses to their adapter, as ExpertsFragment does.
	 */
	protected abstract ArrayList<Integer> provideSelectionList();

	protected abstract int providePreviousChoice();
	
}
