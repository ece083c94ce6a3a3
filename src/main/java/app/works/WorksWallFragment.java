/*
 * Hosts a three-page works wall: a tab strip with custom tab views over a ViewPager. The pages are
 * RecordBookListFragment2, HotWorksFragment and RecordBookListFragment, in that order.
 * onActivityCreated links the tabs to the pager and plays a sound clip whenever a page is
 * selected. It also styles the tabs by hand, enlarging, coloring and bolding the selected one and
 * showing its triangle. The first page is tracked through onAttachFragment, so the visibility hint
 * this fragment receives can be passed down to it.
 */
package app.works;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.BaseFragment;
import app.util.AudioPlayer;
import app.util.ShareHelper;

import com.melnodex.games.aiword.R;
import com.google.android.material.tabs.TabLayout;

public class WorksWallFragment extends BaseFragment {

    public WorksPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Titles are in page order. getItem, the clips in onPageSelected and both tab loops all assume
     * the same three positions.
     */
    public String[] tabTitles = {"小达人", "热门", "最新"};
    public boolean userVisible = false;
    /**
     * Set in onAttachFragment to the RecordBookListFragment2 child, which is the page at position
     * 0. It stays null until that child attaches.
     */
    public RecordBookListFragment2 worksFragment;

    public static WorksWallFragment newInstance() {
        WorksWallFragment fragment = new WorksWallFragment();
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_works_wall, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentPadding(0, getResources().getDimensionPixelSize(R.dimen.frg_margin_top), 0, 0);

        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);

        // The styling loop below reads tabs 0 to 2 through getTabAt. This relies on the strip
        // holding as many tabs as tabTitles has entries, and getCount returns that same 3.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        tabLayout.setupWithViewPager(viewPager, false);

        pagerAdapter = new WorksPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 exceeds the two other pages that any position has, so all three page
        // fragments stay created while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Plays the clip for the page just selected. Any position other than 0 to 2 plays
                // nothing.
                switch (position){
                    case 0:
                        // 小达人
                        AudioPlayer.getInstance().playRaw(R.raw.xiaodaren);
                        break;
                    case 1:
                        // 热门
                        AudioPlayer.getInstance().playRaw(R.raw.remen);
                        break;
                    case 2:
                        // 最新
                        AudioPlayer.getInstance().playRaw(R.raw.zuixin);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Gives each tab its custom view and title. Only tab 0 is set to the selected style here,
        // because the listener below is added after this loop and is not called for the tab
        // already selected. Any exception, for example from casting tab.view, is swallowed, and
        // that tab keeps its default look.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            try {
                LinearLayout ll = (LinearLayout) tab.view;
                ll.setPadding(0, 0, 0, 0);
                View customView = LayoutInflater.from(activity).inflate(R.layout.view_works_tab, null);
                TextView tv = customView.findViewById(R.id.tv_tab);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                );
                customView.setLayoutParams(params);
                tv.setText(tabTitles[i]);
                ImageView triangle = customView.findViewById(R.id.iv_tab_selected);
                tab.setCustomView(customView);
                if (i == 0) {
                    tv.setTextSize(20);
                    tv.setTextColor(getResources().getColor(R.color.c_00aaff));
                    tv.getPaint().setFakeBoldText(true);
                    triangle.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
        // Selecting a tab sets its text to size 20, the selected color and bold, and shows its
        // triangle. Unselecting sets size 16, the other color and normal weight, and hides the
        // triangle. These values must match the first-tab setup above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    LinearLayout ll = (LinearLayout) tab.view;
                    ll.setPadding(0, 0, 0, 0);

                    View customView = tab.getCustomView();
                    TextView tv = customView.findViewById(R.id.tv_tab);
                    tv.setTextSize(20);
                    tv.setTextColor(getResources().getColor(R.color.c_00aaff));
                    tv.getPaint().setFakeBoldText(true);
                    ImageView triangle = customView.findViewById(R.id.iv_tab_selected);
                    triangle.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    LinearLayout ll = (LinearLayout) tab.view;
                    ll.setPadding(0, 0, 0, 0);

                    View customView = tab.getCustomView();
                    TextView tv = customView.findViewById(R.id.tv_tab);
                    tv.setTextSize(16);
                    tv.setTextColor(getResources().getColor(R.color.c_5c5f66));
                    tv.getPaint().setFakeBoldText(false);
                    ImageView triangle = customView.findViewById(R.id.iv_tab_selected);
                    triangle.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof RecordBookListFragment2) {
            worksFragment = (RecordBookListFragment2) childFragment;
        }
    }

    /**
     * Builds pages on demand. getItem returns null for any position outside 0 to 2, and getCount
     * keeps the pager from asking for one.
     */
    public class WorksPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public WorksPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = RecordBookListFragment2.newInstance();
                    break;
                case 1:
                    fragment = HotWorksFragment.newInstance();
                    break;
                case 2:
                    fragment = RecordBookListFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * The hint is stored and passed on only to the position 0 child. That happens only after
     * onActivityCreated has built the pager and adapter and the child has attached; the other
     * pages get no forwarded hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (viewPager != null && pagerAdapter != null) {
            if (worksFragment != null) {
                worksFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
