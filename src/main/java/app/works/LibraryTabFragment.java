/*
 * Shows the library as tabs over a ViewPager, one page per tab fetched from the server. The first
 * time the fragment becomes visible, loadTabs requests the tab list, stores it in tabs and calls
 * setupTabs. setupTabs creates the tabs, the pager adapter, the custom tab views and their
 * selection styling. selectTab may be called before or after that load: the wanted id waits in
 * pendingTabId until applyPendingSelection can move the pager. Each page change plays the selected
 * tab's audio.
 */
package app.works;

import android.os.Bundle;
import android.util.Log;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookTab;
import com.google.android.material.tabs.TabLayout;

import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui.BaseFragment;
import app.util.AudioPlayer;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LibraryTabFragment extends BaseFragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Null until a successful load. The pager adapter and the selection code read it, so the
     * adapter is created only after it is set.
     */
    public List<BookTab> tabs = null;
    /**
     * Set as soon as the first load starts, not when it succeeds, so later visibility changes
     * never send a second request. After a failure, only onRetry reloads.
     */
    public boolean tabsLoaded = false;
    /**
     * -1 means no tab has been requested.
     */
    public int pendingTabId = -1;

    public static LibraryTabFragment newInstance() {
        return new LibraryTabFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library,container,false);
    }

    @Override
    public void onRetry() {
        hideError();
        loadTabs();
    }

    /**
     * Called from the Retrofit callback, which runs on the main thread on Android, once tabs holds
     * the server list. One empty tab is added per entry, and the tabs are then linked to the pager
     * without auto refresh.
     */
    public final void setupTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        tabLayout.setupWithViewPager(viewPager, false);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Keeps every page alive: with 4 tabs the limit is 3, so moving between pages never
        // destroys one.
        viewPager.setOffscreenPageLimit(tabs.size() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change plays that tab's audio through the shared player.
                AudioPlayer.getInstance().play(tabs.get(position).audio);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Gives each tab its custom view. Any failure while doing so is swallowed, which leaves
        // that tab with its default look.
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            try{
                LinearLayout layout = (LinearLayout) tab.view;
                layout.setPadding(0, 0, 0, 0);
                View tabView = LayoutInflater.from(context).inflate(R.layout.view_works_tab, null);
                TextView tabText = tabView.findViewById(R.id.tv_tab);
                tabView.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
                tabText.setText(tabs.get(i).title);

                ImageView tabSelected = tabView.findViewById(R.id.iv_tab_selected);
                tab.setCustomView(tabView);
                // Page 0 is current at start, so tab 0 gets the highlighted style by hand. It must
                // match the style applied in onTabSelected below.
                if (i == 0) {
                    tabText.setTextSize(20);
                    tabText.setTextColor(getResources().getColor(R.color.c_00aaff));
                    tabText.getPaint().setFakeBoldText(true);
                    tabSelected.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }
        }

        // onTabSelected applies the 20sp blue bold style with the indicator shown. onTabUnselected restores 16sp grey text
        // and hides the indicator. Keep both in step with the setup styling above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try{
                    LinearLayout layout = (LinearLayout) tab.view;
                    layout.setPadding(0, 0, 0, 0);
                    View tabView = tab.getCustomView();
                    TextView tabText = tabView.findViewById(R.id.tv_tab);
                    tabText.setTextSize(20);
                    tabText.setTextColor(getResources().getColor(R.color.c_00aaff));
                    tabText.getPaint().setFakeBoldText(true);

                    ImageView tabSelected = tabView.findViewById(R.id.iv_tab_selected);
                    tabSelected.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    LinearLayout layout = (LinearLayout) tab.view;
                    layout.setPadding(0, 0, 0, 0);
                    View tabView = tab.getCustomView();
                    TextView tabText = tabView.findViewById(R.id.tv_tab);
                    tabText.setTextSize(16);
                    tabText.setTextColor(getResources().getColor(R.color.c_5c5f66));
                    tabText.getPaint().setFakeBoldText(false);
                    ImageView tabSelected = tabView.findViewById(R.id.iv_tab_selected);
                    tabSelected.setVisibility(View.GONE);
                }catch (Exception ignored){
                }
            }
        });
        // Runs last, so a selectTab call that came before the tabs loaded takes effect now.
        applyPendingSelection();
    }

    /**
     * Records the wanted tab id. If tabs are not loaded yet, setupTabs applies it later.
     */
    public void selectTab(int tabId) {
        pendingTabId = tabId;
        if (tabs != null) {
            applyPendingSelection();
        }
    }

    /**
     * Moves the pager to the tab whose id equals pendingTabId. Id 1 always goes to page 0 without
     * a search, and an id that matches no tab leaves the page unchanged. For tabs with ids 1, 5
     * and 9, a pending 9 selects page 2. The id is not cleared after use.
     */
    public final void applyPendingSelection() {
        if (pendingTabId == -1 || tabs == null || tabs.size() == 0) {
            return;
        }
        if (pendingTabId == 1) {
            viewPager.setCurrentItem(0);
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id == pendingTabId) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    /**
     * Shows the loading state and fetches the tab list through the caching Retrofit instance.
     * Success needs a non-null body and status code 0; the response's base URL is then added to
     * each tab before setupTabs runs. A network failure, any other code, a missing body, or an
     * exception during parsing or setup shows the error state, from which onRetry reloads.
     */
    public final void loadTabs(){
        showLoading();

        Map<String, Object> params = NetworkClient.buildCommonParams();
        Retrofit retrofit = NetworkClient.buildCacheRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<ResponseBody> call = apiService.queryLibrary(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("onFailure",String.valueOf(t.getMessage()));
                dismissLoading();
                showError();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                try {
                    if (response.body() != null) {
                        String result = response.body().string();
                        Log.i("onResponse",result);
                        // The anonymous TypeReference subclass lets fastjson keep the generic
                        // BookTab type when parsing.
                        ApiResult<BookTab> tabApiResult = JSON.parseObject(result, new TypeReference<ApiResult<BookTab>>() {});
                        if (tabApiResult.status.code == 0) {
                            tabs = tabApiResult.list;
                            for (int i = 0; i < tabApiResult.list.size(); i++) {
                                tabApiResult.list.get(i).addBaseUrl(tabApiResult.baseUrl);
                            }
                            setupTabs();
                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                }catch (Exception e){
                    showError();
                }

            }
        });
    }

    /**
     * Looks up the tab layout and pager that setupTabs uses, and pads the content down by the
     * top-margin dimension.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentPadding(0, getResources().getDimensionPixelSize(R.dimen.frg_margin_top), 0, 0);
        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);
    }

    /**
     * Page 0 is always BookCollectFragment. Other pages use BookCollectFragment when islib is set,
     * otherwise a PictureBookListFragment keyed by the tab id as a string.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);

        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position != 0) {
                BookTab bookTab = tabs.get(position);
                if (bookTab.islib) {
                    Fragment fragment = BookCollectFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book_tab", tabs.get(position));
                    fragment.setArguments(bundle);
                    return fragment;
                } else {
                    Fragment fragment = PictureBookListFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("book_type_id_key", "" + bookTab.id);
                    bundle.putBoolean("is_delay", true);
                    bundle.putBoolean("for_collect_key", true);
                    fragment.setArguments(bundle);
                    return fragment;
                }
            } else {
                Fragment fragment = BookCollectFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable("book_tab", tabs.get(position));
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        /**
         * Reads tabs directly. It is non-null here because this adapter is created only in
         * setupTabs, after tabs is assigned.
         */
        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    /**
     * The tab list is requested the first time this fragment is shown to the user, not when it is
     * created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !tabsLoaded) {
            loadTabs();
            tabsLoaded = true;
        }
    }

}
