/*
 * Stand-in for support-v13's pager adapter of framework android.app.Fragment pages, which no
 * registry serves: getItem(int) makes a page's fragment, which is added, attached and detached
 * through the FragmentManager given.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        // In this stub a tag is "page:" plus the position, unlike support-v13, which builds it
        // from the container id and getItemId(position).
        String tag = "page:" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null)
            transaction.attach(fragment);
        else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
