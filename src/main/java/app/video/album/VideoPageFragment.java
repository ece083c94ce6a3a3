/*
 * Hosts two swipeable pages under a tab strip; the pager adapter creates a VideoAlbumFragment at
 * position 0 and a VideoListFragment at position 1. setupTabs, run from onActivityCreated once the
 * views exist, attaches the adapter and gives each tab a custom view titled from tabTitles. It
 * then restyles tabs as they are selected or unselected, and selecting a page plays a short raw
 * sound. The first VideoAlbumFragment child attached is kept, so the visibility hint this fragment
 * receives can be passed on to it.
 */
package app.video.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.games.aiword.R;
import com.google.android.material.tabs.TabLayout;

import app.ui.BaseFragment;
import app.util.AudioPlayer;

public class VideoPageFragment extends BaseFragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Titles by tab index; the adapter defines no page titles, so these go onto the custom tab
     * views, and their count must match getCount.
     */
    public String[] tabTitles = new String[]{"动画", "儿歌"};
    public VideoPagerAdapter pagerAdapter;
    /**
     * Recorded on every hint, including ones that arrive before the views exist.
     */
    public boolean userVisible = false;
    public VideoAlbumFragment worksFragment;

    public static VideoPageFragment newInstance() {
        VideoPageFragment fragment = new VideoPageFragment();
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_page, parent, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentPadding(0, getResources().getDimensionPixelSize(R.dimen.frg_margin_top), 0, 0);

        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);
        setupTabs();
    }

    public final void setupTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        // autoRefresh is false, so later changes to the adapter's data do not rebuild the tabs.
        tabLayout.setupWithViewPager(viewPager, false);

        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Fires on each page change but not for the initial page, so the sound plays only when
            // the user switches: position 0 plays donghua, any other plays erge.
            @Override
            public void onPageSelected(int position) {
                /* 播放音乐提示 */
                AudioPlayer.getInstance().playRaw(position == 0 ? R.raw.donghua : R.raw.erge);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after the adapter is set, so it styles the tabs that exist at that point; a failure
        // on one tab, such as a null tab from getTabAt, is printed and the loop goes on.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            try {
                LinearLayout llTab = (LinearLayout) tab.view;
                View view = LayoutInflater.from(context).inflate(R.layout.view_works_tab, null);
                TextView tvTab = view.findViewById(R.id.tv_tab);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tvTab.setText(tabTitles[i]);
                ImageView ivTabSelected = view.findViewById(R.id.iv_tab_selected);

                tab.setCustomView(view);

                // Tab 0 is styled as selected by hand because the selection listener is added
                // afterwards and gets no call for the tab already selected.
                if (i == 0) {
                    tvTab.setTextSize(20);
                    tvTab.setTextColor(getResources().getColor(R.color.c_00aaff));
                    tvTab.getPaint().setFakeBoldText(true);
                    ivTabSelected.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Selected tabs get 20sp bold text in c_00aaff and the indicator image; unselected ones
        // get 16sp regular text in c_5c5f66 with the indicator hidden. Errors in either callback
        // are swallowed without logging.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    LinearLayout llTab = (LinearLayout) tab.view;
                    llTab.setPadding(0, 0, 0, 0);
                    View view = tab.getCustomView();
                    TextView tvTab = view.findViewById(R.id.tv_tab);
                    tvTab.setTextSize(20);
                    tvTab.setTextColor(getResources().getColor(R.color.c_00aaff));
                    tvTab.getPaint().setFakeBoldText(true);
                    ImageView ivTabSelected = view.findViewById(R.id.iv_tab_selected);
                    ivTabSelected.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    LinearLayout llTab = (LinearLayout) tab.view;
                    llTab.setPadding(0, 0, 0, 0);
                    View view = tab.getCustomView();
                    TextView tvTab = view.findViewById(R.id.tv_tab);
                    tvTab.setTextSize(16);
                    tvTab.setTextColor(getResources().getColor(R.color.c_5c5f66));
                    tvTab.getPaint().setFakeBoldText(false);
                    ImageView ivTabSelected = view.findViewById(R.id.iv_tab_selected);
                    ivTabSelected.setVisibility(View.GONE);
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

        // Keeps only the first VideoAlbumFragment attached; later instances do not replace it.
        if (worksFragment == null && childFragment instanceof VideoAlbumFragment) {
            worksFragment = (VideoAlbumFragment) childFragment;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Before setupTabs has run, the hint is only recorded in userVisible and not forwarded.
        if (null == viewPager || pagerAdapter == null) {
            return;
        }

        // Only the album page gets the forwarded hint; the VideoListFragment page does not.
        if (worksFragment != null) {
            worksFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    public class VideoPagerAdapter extends FragmentPagerAdapter {
        public VideoPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields a new VideoListFragment; FragmentPagerAdapter calls
            // this only when no fragment exists for the position yet.
            if (position == 0) {
                return VideoAlbumFragment.newInstance();
            } else {
                return VideoListFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
