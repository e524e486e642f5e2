/*
 * Base for screens that show two fragments, either side by side or as two pages of a ViewPager,
 * chosen by whether the inflated layout contains a pager. Subclasses supply the fragments through
 * createFragment1 and createFragment2, which are called only on first creation. After a restore,
 * the existing instances are found again, by tag in two-pane mode and by an argument label in
 * pager mode. showFrament1 and showFrament2 move between pages and do nothing when both panes are
 * visible.
 */
package com.almeza.edstats.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.almeza.edstats.R;

public abstract class TwoFragmentActivity<F1 extends Fragment, F2 extends Fragment> extends BasicActivity {

    private static final String TAG_F1 = "fragment1";
    private static final String TAG_F2 = "fragment2";

    protected ViewPager mViewPager;
    protected boolean mIsTwoPane;

    private F1 fragment1;
    private F2 fragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_fragment);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A layout with no pager gives null here, which marks two-pane mode where both fragments
        // are on screen.
        mIsTwoPane = mViewPager == null;

        if (mIsTwoPane) {
            if (savedInstanceState == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                fragment1 = createFragment1();
                fragment2 = createFragment2();

                ft.replace(R.id.content1, fragment1, TAG_F1);
                ft.replace(R.id.content2, fragment2, TAG_F2);
                ft.commit();
            } else {
                // The tags set in the transaction above let the restored fragments be matched to
                // their slots.
                fragment1 = (F1) getSupportFragmentManager().findFragmentByTag(TAG_F1);
                fragment2 = (F2) getSupportFragmentManager().findFragmentByTag(TAG_F2);
            }
        } else {
            if (savedInstanceState == null) {
                fragment1 = createFragment1();
                fragment2 = createFragment2();

                // label each fragment so it can be matched again after restore
                int label = 0;
                for (Fragment f : new Fragment[]{fragment1, fragment2}) {
                    Bundle args = f.getArguments();
                    // Arguments are attached while the fragment is still unadded, because the
                    // adapter has not been set yet.
                    if (args == null) {
                        args = new Bundle(1);
                        f.setArguments(args);
                    }

                    args.putInt("label", ++label);
                }
            } else {
                // The list can hold null entries and fragments without the label; those give 0 and
                // match neither case.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    int label = f != null && f.getArguments() != null ? f.getArguments().getInt("label") : 0;
                    switch (label) {
                        case 1:
                            fragment1 = (F1) f;
                            break;
                        case 2:
                            fragment2 = (F2) f;
                            break;
                    }


                }
            }
            mViewPager.setAdapter(new TwoFragmentAdapter());
        }
    }

    @Override
    public void onBackPressed() {
        // On the second page, back returns to the first page instead of leaving the screen.
        if (mIsTwoPane || mViewPager.getCurrentItem() <= 0) {
            super.onBackPressed();
        } else {
            showFrament1();
        }
    }

    protected F1 getFragment1() {
        return fragment1;
    }

    protected F2 getFragment2() {
        return fragment2;
    }

    protected void showFrament2() {
        if (!mIsTwoPane) {
            mViewPager.setCurrentItem(1);
        }
    }

    protected void showFrament1() {
        if (!mIsTwoPane) {
            mViewPager.setCurrentItem(0);
        }
    }

    protected abstract F1 createFragment1();
    protected abstract F2 createFragment2();




    private class TwoFragmentAdapter extends FragmentStatePagerAdapter {

        public TwoFragmentAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the kept instances rather than new ones, so the pages and getFragment1 and
            // getFragment2 refer to the same objects.
            return position == 0 ?  fragment1 : fragment2;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
