package cn.belsavan.mobileoffice_cn.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 通讯录页的 Fragment 适配器. The caller changes the list of pages and then calls
 * notifyDataSetChanged; pages are looked up again by their fragment, so a fragment that moved to
 * another position (or left the list) is placed (or removed) accordingly.
 */
public class ContactsFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;

    public ContactsFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    /** Items are tagged by their fragment's identity, not by position. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int i = mFragments.indexOf(object);
        return i < 0 ? POSITION_NONE : i;
    }
}
