/*
 * Logs each lifecycle callback it overrides under the subclass's tag and then hands the call to
 * the Fragment superclass, so every concrete fragment gets the same trace without its own logging.
 * Subclasses supply that tag, the ids the user selected and whether the bottom bar front should
 * show.
 */
package com.zalbevel.audvisorapp.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbevel.audvisorapp.android.common.Log;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getFragmentTag is also called from onAttach, which runs before onCreate, so
		// implementations must return the tag without relying on state set up in onCreate.
		Log.v(getFragmentTag(), "OnCreate : " + getFragmentTag());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		Log.v(getFragmentTag(), "OnPause : " + getFragmentTag());
		super.onPause();
	}

	@Override
	public void onStart() {
		Log.v(getFragmentTag(), "OnStart : " + getFragmentTag());
		super.onStart();
	}

	@Override
	public void onDestroy() {
		Log.v(getFragmentTag(), "OnDestroy : " + getFragmentTag());
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.v(getFragmentTag(), "OnDestroyView : " + getFragmentTag());
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.v(getFragmentTag(), "OnAttach : " + getFragmentTag());
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(getFragmentTag(), "OnCreateView : " + getFragmentTag());
		// Fragment's default returns null, meaning no UI, so any subclass with a view must
		// override this and return its own inflated layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.v(getFragmentTag(), "OnViewCreated : " + getFragmentTag());
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * @return the tag of the fragment  
	 */
	public abstract String getFragmentTag();
	
	/**
	 * @return the selected ids
	 */
	public abstract ArrayList<Integer> getSelectedIds();
	
	/**
	 * returns if front should be shown
	 */
	public abstract boolean shouldShowBottomBarFront();
}
