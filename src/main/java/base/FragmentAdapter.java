/*
 * Keeps fragments and their titles in two parallel lists that only addFragment grows, and grows
 * together, so one position indexes both; the pager reads pages and titles by position.
 */
package base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of fragments for a ViewPager, each with an optional title; only the shown page is resumed. */
public class FragmentAdapter<F extends Fragment> extends FragmentPagerAdapter {

    private final List<F> mFragments = new ArrayList<>();
    private final List<CharSequence> mTitles = new ArrayList<>();

    public FragmentAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager());
    }

    public FragmentAdapter(Fragment fragment) {
        this(fragment.getChildFragmentManager());
    }

    public FragmentAdapter(FragmentManager manager) {
        // With this behaviour only the current page reaches RESUMED; the others stop at STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public F getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public void addFragment(F fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(F fragment, CharSequence title) {
        mFragments.add(fragment);
        // A null title is stored too, keeping the two lists the same length.
        mTitles.add(title);
        notifyDataSetChanged();
    }

    /** The position of the first page of this class, or -1. */
    public int getFragmentIndex(Class<? extends Fragment> clazz) {
        if (clazz == null) {
            return -1;
        }
        for (int i = 0; i < mFragments.size(); i++) {
            // Compares exact class names, so a subclass of clazz does not match; with pages A, B,
            // A, asking for A gives 0.
            if (clazz.getName().equals(mFragments.get(i).getClass().getName())) {
                return i;
            }
        }
        return -1;
    }
}
