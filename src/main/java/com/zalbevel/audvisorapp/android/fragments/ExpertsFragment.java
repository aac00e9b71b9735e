/*
 * Shows the experts list by taking its items, saved selections and previous choice from the
 * hosting TopicsExpertsActivity. Every provider casts getActivity(), so hosting it in any other
 * activity throws ClassCastException. The AQuery instance is made in onCreate and reaches the
 * adapter through getAdapter, which ListBaseFragment calls later in onViewCreated, so the adapter
 * never gets a null AQuery.
 */
package com.zalbevel.audvisorapp.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.adapter.ListFragmentAdapter;
import com.zalbevel.audvisorapp.android.controller.TopicsExpertsActivity;
import com.zalbevel.audvisorapp.android.intf.ListItem;

import java.util.ArrayList;

public class ExpertsFragment extends ListBaseFragment {

	/**
	 * Returned by getFragmentTag, so it labels every lifecycle log line for this fragment.
	 */
	public static String TAG = ExpertsFragment.class.getSimpleName();
	
	private AQuery mAQuery;
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected ArrayList<ListItem> provideDataSource() {
		// Positions checked in the ListView are used as indexes into this list by
		// ListBaseFragment.getSelectedIds.
		return ((TopicsExpertsActivity)getActivity()).getExperts();
	}


	@Override
	protected ArrayList<Integer> provideSelectionList() {
		return ((TopicsExpertsActivity)getActivity()).getSelectionList();
	}

	@Override
	protected int providePreviousChoice() {
		return ((TopicsExpertsActivity)getActivity()).getChoice();
	}

	@Override
	protected BaseAdapter getAdapter() {
		// A new adapter is built on each call. ListBaseFragment calls this once per view creation.
		return new ListFragmentAdapter(getActivity(), provideDataSource(), providePreviousChoice(), provideSelectionList(), mAQuery);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAQuery = new AQuery(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Called only so the base class logs; its null result is ignored.
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View v = inflater.inflate(R.layout.fragment_experts, container, false);
		// Must run here, since ListBaseFragment.onViewCreated dereferences the list view right
		// after this returns.
		setListView((ListView) v.findViewById(R.id.list_experts));
		return v;
	}
}
