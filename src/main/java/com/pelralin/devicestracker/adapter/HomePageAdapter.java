/*
 * Supplies the pages of a ViewPager from a list of fragments handed in through setData. Because
 * getItemPosition returns POSITION_NONE for every page, each notifyDataSetChanged discards the
 * current pages and rebuilds them from the list.
 */
package com.pelralin.devicestracker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelralin.devicestracker.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends FragmentStatePagerAdapter {

    List<BaseFragment> list = new ArrayList<>();

    public HomePageAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Only swaps the list; the pager changes only after the caller also calls
     * notifyDataSetChanged.
     */
    public void setData(List<BaseFragment> list) {
        this.list = list;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;//返回POSITION_NONE，强制刷新
    }
}
