/*
 * Supplies a list of BaseFragment pages and optional tab titles to a ViewPager through
 * FragmentPagerAdapter.
 */
package com.beltatra.tici.module.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.beltatra.tici.module.base.BaseFragment;

import java.util.List;

public class CommonPagerAdapter extends FragmentPagerAdapter {

    public List<BaseFragment> fragments;
    /**
     * Has no setter and is assigned directly. It may be null or shorter than fragments.
     */
    public String[] titles;

    public CommonPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        // The behavior flag is passed unchanged to FragmentPagerAdapter.
        super(fm, behavior);
    }

    public void setFragments(List<BaseFragment> fragments){
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        if (fragments != null){
            return fragments.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only asked for positions below getCount, which is 0 while fragments is null.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or short titles array yields an empty title. For example, two titles and
        // position 2 give "".
        if (titles != null && titles.length > position){
            return titles[position];
        }
        return "";
    }
}
