/*
 * Builds the main book screen: a user header with avatar, nickname, level, reading summary and VIP
 * state, a row of shortcut buttons, and a tabbed pager of picture-book lists grouped by
 * new-character count. onActivityCreated runs initViews, setupTabs and bindClickListeners in that
 * order once the layout from createContentView exists, since each looks up views through
 * getView(). The current user is read from UserMgr on every refresh rather than kept in a field.
 * EventBus registration in onStart, undone in onDestroyView or onDestroy, lets login, profile, VIP
 * and reading-stat events repaint the header on the main thread.
 */
package app.works;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.view.UserReadSummaryView;
import com.melnodex.games.aiword.ui.activity.FindZiActivity;
import com.melnodex.games.aiword.ui.activity.LearnZiActivity;
import com.melnodex.games.aiword.ui.activity.HanziWrite2Activity;
import com.melnodex.games.aiword.ui.activity.HanziWriteActivity;
import com.melnodex.games.aiword.ui.activity.grow.ValmeLorActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserEditActivity;
import com.melnodex.games.aiword.ui.activity.OrderActivity;
import com.google.android.material.tabs.TabLayout;

import app.model.JumpLibraryEvent;
import app.model.ModelHolder.KnownWordsChangedEvent;
import app.model.ModelHolder.ReadCountChangedEvent;
import app.model.ModelHolder.UseTimeChangedEvent;
import app.model.ModelHolder.UserLoginEvent;
import app.model.ModelHolder.UserInfoChangedEvent;
import app.model.ModelHolder.VipChangedEvent;
import app.ui.BaseFragment;
import app.util.AudioPlayer;
import app.util.DateUtil;
import app.util.FormatUtils;
import app.util.ScreenUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BooksFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Header views are looked up once in initViews; showUserInfo, refreshVipState and the event
     * handlers depend on them being set first.
     */
    public UserReadSummaryView readSummaryView;
    public ImageView avatarImage;
    public TextView vipDescText;
    public TextView openVipText;
    public ImageView vipBgImage;
    public LevelView levelView;
    public TextView nicknameText;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * tabTitles and tabKeys pair by index: the title on tab i belongs to the page that
     * BookPagerAdapter builds with key i, and both arrays hold four entries to match the adapter's
     * count.
     */
    public String[] tabTitles = new String[]{"全部", "1-3生字", "4-6生字", "7-10生字"};
    public String[] tabKeys = new String[]{"0", "1-3", "4-6", "7-10"};
    public ImageView bannerImage;

    public static BooksFragment newInstance() {
        return new BooksFragment();
    }

    @Override
    @Nullable
    public View createContentView(LayoutInflater mInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mInflater.inflate(R.layout.fragment_books, container, false);
    }

    /**
     * 绑定监听器
     */
    public final void bindClickListeners() {
        // All nine views route to onClick, which switches on the view id, so an id added here
        // needs a matching case there.
        getView().findViewById(R.id.iv_learn_hanzi).setOnClickListener(this);
        getView().findViewById(R.id.iv_test_hanzi).setOnClickListener(this);
        getView().findViewById(R.id.iv_write_hanzi).setOnClickListener(this);
        getView().findViewById(R.id.ll_picture_book).setOnClickListener(this);
        getView().findViewById(R.id.ll_poetry).setOnClickListener(this);
        getView().findViewById(R.id.ll_guo_xue_guan).setOnClickListener(this);
        getView().findViewById(R.id.ll_mingzhu).setOnClickListener(this);
        getView().findViewById(R.id.cl_user_rank).setOnClickListener(this);
        getView().findViewById(R.id.fl_open_vip).setOnClickListener(this);
    }

    /**
     * 展示打败百分之多少的小朋友
     */
    public final void showKnownRate(float rank) {
        TextView tvKnownCount = getView().findViewById(R.id.tv_known_count_exceed);
        // The rank is formatted to one decimal in the default locale and a percent sign is
        // appended, e.g. 42 gives 42.0%.
        String rankStr = String.format("%.1f", rank) + "%";
        // rankStr is substituted into the string resource, and the same rankStr is passed again so
        // colorSpan can color just that part.
        tvKnownCount.setText(FormatUtils.colorSpan(String.format(getString(R.string.known_hanzi_count_exceed), rankStr),
                androidx.core.content.ContextCompat.getColor(getContext(), R.color.c_00aaff), rankStr));
    }

    /**
     * 初始化TabLayout
     */
    public final void setupTabs() {
        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        // Passing false as autoRefresh means the tabs are not repopulated when the adapter's data
        // set changes.
        tabLayout.setupWithViewPager(viewPager, false);

        BookPagerAdapter adapter = new BookPagerAdapter(getChildFragmentManager(), tabKeys);
        viewPager.setAdapter(adapter);
        // A limit of length minus one keeps every page alive offscreen, e.g. four titles give a
        // limit of 3, so switching tabs does not recreate the lists.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);

        // Custom views are attached after the adapter is set; tab 0 is styled as checked here
        // because the selection listener is added afterwards and never fires for the initial tab.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Any failure while styling a tab, such as a null tab, is caught and that tab keeps
            // its default look.
            try {
                // The tab's own view is cast to LinearLayout and its padding zeroed before the
                // fixed-size custom view is placed in it.
                LinearLayout mTabStrip = (LinearLayout) tab.view;
                mTabStrip.setPadding(0, 0, 0, 0);

                View v = LayoutInflater.from(context).inflate(R.layout.item_book_tab, null);
                // Each custom tab view is sized 59 by 25.3 dp, converted to pixels for the current
                // screen.
                v.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dpToPx(getContext(), 59f),
                        ScreenUtils.dpToPx(getContext(), 25.3f)));
                TextView txt = v.findViewById(R.id.tv_item_tab);
                txt.setText(tabTitles[i]);
                tab.setCustomView(v);
                if (i == 0) {
                    v.setBackgroundResource(R.drawable.bg_tab_books_checked);
                    txt.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
                }
            } catch (Exception e) {

            }
        }

        // Selection and unselection swap the custom view between the checked and normal background
        // and text color; reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            /**
             * 选中tab之后的处理
             */
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // If the tab has no custom view, findViewById throws and the catch leaves the tab
                // unchanged.
                try {
                    LinearLayout mTabStrip = (LinearLayout) tab.view;
                    mTabStrip.setPadding(0, 0, 0, 0);

                    View v = tab.getCustomView();
                    TextView txt = v.findViewById(R.id.tv_item_tab);
                    v.setBackgroundResource(R.drawable.bg_tab_books_checked);
                    txt.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
                } catch (Exception e) {

                }
            }

            /**
             * 未选中tab之后的处理
             */
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    LinearLayout mTabStrip = (LinearLayout) tab.view;
                    mTabStrip.setPadding(0, 0, 0, 0);

                    View v = tab.getCustomView();
                    TextView txt = v.findViewById(R.id.tv_item_tab);
                    v.setBackgroundResource(R.drawable.bg_tab_books_normal);
                    txt.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.c_5c5f66));
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 展示用户信息
     */
    public final void showUserInfo() {
        // Undoes the logged-out layout from initViews, where levelView is GONE.
        avatarImage.setVisibility(View.VISIBLE);
        levelView.setVisibility(View.VISIBLE);
        nicknameText.setVisibility(View.VISIBLE);

        // Requires a logged-in user; with no user the first field access here throws.
        User user = UserMgr.getIns().getUser();
        // Loads the avatar from the user's headpic, cropped to a circle, with the default avatar
        // shown until it arrives.
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .into(avatarImage);
        nicknameText.setText(user.name);
        levelView.setLevel(user.level);
        readSummaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
        showKnownRate(user.rank);
        TextView tv_rec_ziku = getView().findViewById(R.id.tv_growth_curve);

        // Replaces the login listener that initViews sets for logged-out users, so tapping the
        // avatar now opens profile editing.
        avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(BooksFragment.this), SettingUserEditActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void initViews() {
        // Caches the header views in fields for the refresh methods and event handlers.
        readSummaryView = getView().findViewById(R.id.view_user_read_summary);
        avatarImage = getView().findViewById(R.id.iv_avatar);
        vipDescText = getView().findViewById(R.id.tv_vip_desc);
        openVipText = getView().findViewById(R.id.tv_open_vip);
        vipBgImage = getView().findViewById(R.id.iv_bg_vip);
        levelView = getView().findViewById(R.id.level_view);
        nicknameText = getView().findViewById(R.id.tv_nickname);

        // Logged out, the rank line and nickname show login prompts, the level is hidden, and both
        // avatar and nickname open login.
        if (UserMgr.getIns().getUser() == null) {
            ((TextView) (getView().findViewById(R.id.tv_known_count_exceed))).setText("登录后查看识字排行。");
            nicknameText.setText("点击登录");
            levelView.setVisibility(View.GONE);
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.launchForMain(getActivity());
                }
            });
            nicknameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.launchForMain(getActivity());
                }
            });
        } else {
            showUserInfo();
        }
        // Runs in both branches because refreshVipState handles a null user itself.
        refreshVipState();
    }

    public final void refreshVipState() {
        User user = UserMgr.getIns().getUser();
        // Only a logged-in VIP gets the renew label, the expiry text and the VIP background; a
        // null user falls through to the non-VIP branch.
        if (user != null && user.isVip) {
            openVipText.setText("续费VIP");
            // DateUtil.isPermanent chooses between the permanent label and a text built from
            // viptime followed by the expiry suffix.
            if (DateUtil.isPermanent(user.viptime)) {
                vipDescText.setText("永久VIP");
            } else {
                vipDescText.setText(String.format(Locale.getDefault(), "%s到期", user.viptime));
            }
            vipDescText.setVisibility(View.VISIBLE);
            vipBgImage.setVisibility(View.VISIBLE);
            // The avatar's left margin is 22 dp with the VIP background and 13 dp without it; the
            // existing layout params object is changed in place.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarImage.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dpToPx(context, 22.0f);
        } else {
            openVipText.setText("开通VIP");
            vipDescText.setVisibility(View.GONE);
            vipBgImage.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarImage.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dpToPx(context, 13.0f);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Top padding comes from the frg_margin_top dimension.
        setContentPadding(0, getResources().getDimensionPixelSize(R.dimen.frg_margin_top), 0, 0);

        // initViews must come first: it fills the header fields that refreshVipState, showUserInfo
        // and the event handlers use.
        initViews();

        setupTabs();
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The rank and VIP purchase entries require a user; without one they open login
            // instead.
            case R.id.cl_user_rank:
            {
                if (UserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(getContext(), ValmeLorActivity.class);
                    getContext().startActivity(intent);
                } else {
                    LoginActivity.launchForMain(getActivity());
                }
            }
            break;
            case R.id.fl_open_vip: {
                if (UserMgr.getIns().getUser() != null) {
                    startActivity(new Intent(context, OrderActivity.class));
                } else {
                    LoginActivity.launchForMain(getActivity());
                }
            }
            break;

            // 点击进入学习模式
            case R.id.iv_learn_hanzi: {
                Intent intent = new Intent(context, LearnZiActivity.class);
                // Learning and testing both open with for_review set to true.
                intent.putExtra("for_review", true);
                startActivity(intent);
            }
            break;
            case R.id.ll_picture_book:
                // Each library shortcut posts a JumpLibraryEvent with its own category number for
                // a subscriber elsewhere to act on, then plays that section's voice clip.
                EventBus.getDefault().post(new JumpLibraryEvent(1));
                AudioPlayer.getInstance().playRaw(R.raw.huibeileyuan);
                break;
            case R.id.ll_guo_xue_guan:
                EventBus.getDefault().post(new JumpLibraryEvent(2));
                AudioPlayer.getInstance().playRaw(R.raw.guoxuejingdian);
                break;
            case R.id.ll_mingzhu:
                EventBus.getDefault().post(new JumpLibraryEvent(3));
                AudioPlayer.getInstance().playRaw(R.raw.mingzhu);
                break;
            case R.id.ll_poetry:
                EventBus.getDefault().post(new JumpLibraryEvent(105));
                AudioPlayer.getInstance().playRaw(R.raw.gusici);
                break;
            case R.id.iv_test_hanzi: {
                Intent intent = new Intent(context, FindZiActivity.class);
                intent.putExtra("for_review", true);
                startActivity(intent);
            }
            break;
            case R.id.iv_write_hanzi: {
                // Tablets, as judged by ScreenUtils.isPad, get HanziWrite2Activity; phones get
                // HanziWriteActivity.
                startActivity(new Intent(context, ScreenUtils.isPad(getContext()) ? HanziWrite2Activity.class : HanziWriteActivity.class));
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both this and onDestroy unregister behind an isRegistered check, so whichever runs
        // second does nothing; onStart registers again if the fragment starts again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowZiChanged(KnownWordsChangedEvent event) {
        // Known-character changes refresh the summary counts and the exceed percentage; the
        // read-count and use-time handlers below refresh only the summary, and all three need a
        // logged-in user.
        User user = UserMgr.getIns().getUser();
        readSummaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
        showKnownRate(user.rank);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadCountChanged(ReadCountChangedEvent event) {
        User user = UserMgr.getIns().getUser();
        readSummaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadTimeChanged(UseTimeChangedEvent event) {
        User user = UserMgr.getIns().getUser();
        readSummaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check prevents a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserLoginEvent event) {
        // Fills in the header and VIP area once login completes. The nickname's click listener
        // from the logged-out state is cleared.
        nicknameText.setOnClickListener(null);
        // showUserInfo also switches the avatar listener from login to profile editing.
        showUserInfo();
        refreshVipState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserinfoChanged(UserInfoChangedEvent event) {
        User user = UserMgr.getIns().getUser();
        // Only the avatar and nickname are redrawn; level and reading stats are left as they are.
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .into(avatarImage);
        nicknameText.setText(user.name);
    }

    /**
     * Sticky, so a VipChangedEvent posted before registration is delivered as soon as onStart
     * registers, using the views initViews has already cached.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVipChanged(VipChangedEvent event) {
        refreshVipState();
    }

    /**
     * Returns the fragment's context field for the avatar click listener.
     */
    private static Context getActivityContext(BooksFragment booksFragment) {
        return booksFragment.context;
    }
}
