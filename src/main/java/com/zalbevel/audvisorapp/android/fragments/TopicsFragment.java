/*
 * Shows the topic list inside TopicsExpertsActivity. The data source, the selection list and the
 * previous choice are all read from the host activity whenever they are requested, so nothing is
 * cached here. getAdapter builds a TopicsAdapter from those three plus the AQuery made in
 * onCreate, and onCreateView hands the layout's ListView to the base class.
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
import com.zalbevel.audvisorapp.android.adapter.TopicsAdapter;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.controller.TopicsExpertsActivity;
import com.zalbevel.audvisorapp.android.intf.ListItem;

import java.util.ArrayList;

public class TopicsFragment extends ListBaseFragment {   

    public static String TAG = TopicsFragment.class.getSimpleName();
    private AQuery mAQuery;
    
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected ArrayList<ListItem> provideDataSource() {
        Log.d(TAG,"Topics are :"+((TopicsExpertsActivity) getActivity()).getTopics());
        return ((TopicsExpertsActivity) getActivity()).getTopics();

    }

    @Override
    protected ArrayList<Integer> provideSelectionList() {
        return ((TopicsExpertsActivity) getActivity()).getSelectionList();

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);		
	    // Created in onCreate so it already exists when getAdapter passes it to TopicsAdapter.
	    mAQuery = new AQuery(getActivity());	
	}

	@Override
    protected int providePreviousChoice() {
       return ((TopicsExpertsActivity) getActivity()).getChoice();

    }

    /**
     * Builds a fresh adapter on every call, re-reading topics, previous choice and selections from
     * the host at that moment.
     */
    @Override
    protected BaseAdapter getAdapter() {
        return new TopicsAdapter(getActivity(),
                provideDataSource(), providePreviousChoice(), provideSelectionList(), mAQuery);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_topics, container, false);
        setListView((ListView) view.findViewById(R.id.list_topics));
        return view;
    }
}
