/*
 * Pages three fragments for a ViewPager: topics at position 0, experts at 1 and settings at 2.
 * instantiateItem and destroyItem add work to one shared FragmentTransaction, opening it lazily,
 * and finishUpdate commits it and clears the field. Each fragment is tagged, so a detached
 * fragment is found again by tag and reattached instead of being recreated. Pages leaving the
 * pager are detached, not removed, which keeps them in the FragmentManager for that reuse.
 */
package com.zalbevel.audvisorapp.android.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.fragments.BaseFragment;
import com.zalbevel.audvisorapp.android.fragments.ExpertsFragment;
import com.zalbevel.audvisorapp.android.fragments.SettingsFragment;
import com.zalbevel.audvisorapp.android.fragments.TopicsFragment;

public class TopicsExpertsActivityAdapter extends PagerAdapter {

    private static String TAG = TopicsExpertsActivityAdapter.class.getSimpleName();

    private BaseFragment currentPrimaryItem = null;

    private FragmentManager fragmentManager;

    /**
     * Transaction collecting the changes of the current update pass; null between finishUpdate and
     * the next instantiateItem or destroyItem.
     */
    private FragmentTransaction fragmentTransaction;

    public TopicsExpertsActivityAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        // Fixed count that matches the three cases in getTagForFragment and getItem.
        return 3;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched to its fragment by comparing the fragment's root view with the pager's
        // child view.
        return ((BaseFragment) object).getView() == view;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (fragmentTransaction == null)
            fragmentTransaction = fragmentManager.beginTransaction();

        String tag = getTagForFragment(position);
        // A hit is a fragment detached earlier; attaching it rebuilds its view and keeps its
        // state.
        Fragment currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);

        if (currentFragment != null)
            fragmentTransaction.attach(currentFragment);
        else {
            // Positions outside 0 to 2 yield a null fragment and a null tag.
            currentFragment = getItem(position);

            if (currentFragment == null) {
                Log.e(TAG, "Fragment was null");
            }

            // Adding with the tag is what lets the lookup above find this fragment after it is
            // detached.
            fragmentTransaction.add(container.getId(), currentFragment, tag);
        }

        return currentFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        fragmentTransaction.detach((Fragment) object);
    }

    private String getTagForFragment(int position) {
        String tag = null;
        switch (position) {
            case 0:
                tag = TopicsFragment.TAG;
                break;
            case 1:
                tag = ExpertsFragment.TAG;
                break;
            case 2:
                tag = SettingsFragment.TAG;
                break;
        }
        return tag;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        BaseFragment fragment = (BaseFragment) object;
        if (fragment != currentPrimaryItem) {
            currentPrimaryItem = fragment;
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.ViewGroup)
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (fragmentTransaction != null) {
            // commitAllowingStateLoss allows the commit even after the activity has saved its
            // state, and executePendingTransactions applies it at once so the fragments' views
            // exist when the pager next matches views.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Only reached when no fragment with the position's tag exists yet.
     */
    private BaseFragment getItem(int position) {
        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new TopicsFragment();
                break;
            case 1:
                fragment = new ExpertsFragment();
                break;
            case 2:
                fragment = new SettingsFragment();
                break;
        }
        return fragment;
    }
}
