/*
 * Serves fragments to a FragmentPagerAdapter in the order addFragment receives them. A parallel
 * list holds each one's title string-resource id, and getPageTitle turns that id into text through
 * the Context given at construction.
 */
package com.br.belreren.helper;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments added in order, each with a tab title from a string resource (for
 * TabLayout.setupWithViewPager).
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    /**
     * Grows together with titles, so index i in both lists always refers to the same page. A
     * position that has not been added makes getItem and getPageTitle throw
     * IndexOutOfBoundsException.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> titles = new ArrayList<>();

    public ViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public void addFragment(Fragment fragment, @StringRes int title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titles.get(position));
    }
}
