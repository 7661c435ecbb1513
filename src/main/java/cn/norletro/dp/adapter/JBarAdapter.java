/*
 * Serves a fixed list of fragments to a ViewPager, with position i getting list.get(i).
 */
package cn.norletro.dp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class JBarAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public JBarAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for an item only when that fragment has not been created yet,
        // and keeps it afterwards.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
