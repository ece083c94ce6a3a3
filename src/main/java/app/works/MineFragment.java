/*
 * Builds the profile tab: a user card (avatar, nickname, sex and age, VIP state, level), record
 * cards with two switchable tabs and count figures, and an eight-cell button grid, all read from
 * UserMgr's current user. onActivityCreated binds everything once in a fixed order and caches
 * views in public fields that later binders and event handlers reuse. EventBus events then rebind
 * only the part they affect. Most click targets check for a logged-in user at click time and open
 * LoginActivity otherwise. The fragment registers with EventBus in onStart and unregisters when
 * its view or the fragment is destroyed.
 */
package app.works;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandResultActivity;
import com.melnodex.games.aiword.ui.activity.favor.MyFavorBookActivity;
import com.melnodex.games.aiword.ui.activity.history.BookHistoryActivity;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.UserReadSummaryView;
import com.melnodex.games.aiword.ui.view.VerifyDialog;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.melnodex.games.aiword.ui.activity.myrecord.MyRecordActivity;
import com.melnodex.games.aiword.ui.activity.HanziWrite2Activity;
import com.melnodex.games.aiword.ui.activity.HanziWriteActivity;
import com.melnodex.games.aiword.ui.activity.MyAwardActivity;
import com.melnodex.games.aiword.ui.activity.MyHonorActivity;
import com.melnodex.games.aiword.ui.activity.grow.ValmeLorActivity;
import com.melnodex.games.aiword.ui.activity.SettingActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserEditActivity;
import com.melnodex.games.aiword.ui.activity.OrderActivity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import app.model.ModelHolder;
import app.ui.BaseFragment;
import app.util.AudioPlayer;
import app.util.DateUtil;
import app.util.FormatUtils;
import app.util.ScreenUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the two record tabs through onClick, and as the answer listener
 * for the verify dialog through onAnswered.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, VerifyView.OptionClickListener {
    /**
     * User-card views, filled by bindUserCard and null until it runs; bindVipState and the
     * user-info handlers write to them, so they need that binding first.
     */
    public UserReadSummaryView readSummaryView;
    public ImageView avatarView;
    public ImageView vipBgView;
    public TextView nicknameView;
    public ImageView sexView;
    public TextView ageView;
    public TextView vipDescView;
    public LinearLayout sexAndAgeLayout;

    /**
     * Record-card tab views, filled by bindRecordCards; onClick toggles them, so the tabs only get
     * this fragment as listener after these are set.
     */
    public TextView growthRecordTab;
    public TextView chengjiuTab;
    public ImageView recordBgView;
    public ConstraintLayout growthDetailLayout;
    public ConstraintLayout chengjiuDetailLayout;
    public ImageView bgRecordTitleLeft;
    public ImageView bgRecordTitleRight;

    /**
     * These level and VIP views are looked up in bindUserCard but read by bindLevel and
     * bindVipState, which is why bindUserCard must run before bindRecordCards.
     */
    public ImageView levelBgView;
    public TextView levelView;
    public TextView levelNameView;
    public FrameLayout upLevelLayout;
    public FrameLayout openVipLayout;
    public TextView openVipView;
    public LinearLayout vipLayout;

    public GridView buttonGrid;

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Puts no arguments on the fragment, so every instance is configured the same way and reads
     * all its data from UserMgr.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    /**
     * Grid positions follow the order of MineButtonAdapter's arrays, so reordering titles or icons
     * means changing the switch cases below as well.
     */
    public final void setupButtonGrid() {
        buttonGrid = getView().findViewById(R.id.gv_btns);
        buttonGrid.setAdapter(new MineButtonAdapter());
        buttonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tracing practice and "more functions" are available without login
                if (position != 2 && position != 7 && UserMgr.getIns().getUser() == null) {
                    // Returns before the switch, so a logged-out tap on a guarded cell only opens
                    // the login screen and plays no sound.
                    LoginActivity.launchForMain(getActivity());
                    return;
                }

                Intent i = null;
                switch (position) {
                    case 0:
                        i = new Intent(context, MyRecordActivity.class);
                        startActivity(i);
                        break;
                    case 1:
                        i = new Intent(context, MyFavorBookActivity.class);
                        startActivity(i);
                        // The sound starts after startActivity, which only queues the launch, so
                        // it plays while the new screen opens.
                        AudioPlayer.getInstance().playRaw(R.raw.wodexihuan);
                        break;
                    case 2:
                        i = new Intent(context,
                                ScreenUtils.isPad(context) ? HanziWrite2Activity.class : HanziWriteActivity.class);
                        startActivity(i);
                        break;
                    case 3:
                        i = new Intent(context, TestThousandActivity.class);
                        i.putExtra("for_main", true);
                        startActivity(i);
                        break;
                    case 4:
                        i = new Intent(context, BookHistoryActivity.class);
                        startActivity(i);
                        AudioPlayer.getInstance().playRaw(R.raw.zuijinyuedu);
                        break;
                    case 5:
                        i = new Intent(context, TestThousandResultActivity.class);
                        startActivity(i);
                        AudioPlayer.getInstance().playRaw(R.raw.shizichengjiu);
                        break;
                    case 6:
                        i = new Intent(context, MyHonorActivity.class);
                        startActivity(i);
                        break;
                    case 7:
                        // Unlike the other cells, this one opens no activity directly;
                        // SettingActivity is reached only through onAnswered after the dialog is
                        // agreed to.
                        showVerifyPopup();

                }

            }
        });

    }

    /**
     * Feeds the grid from two parallel arrays; index i of itemTitles and index i of itemIcons
     * describe the same cell.
     */
    public class MineButtonAdapter extends BaseAdapter {
        public String[] itemTitles = new String[]{
                "我的作品",
                "我的喜欢",
                "描红练习",
                "测字",
                "最近阅读",
                "识字成就",
                "我的荣誉",
                "更多功能"
        };

        public int[] itemIcons = new int[]{
                R.drawable.ic_my_works,
                R.drawable.ic_my_like,
                R.drawable.ic_mine_write,
                R.drawable.ic_review,
                R.drawable.ic_recent_read,
                R.drawable.ic_hanzi_chengjiu,
                R.drawable.ic_my_honor,
                R.drawable.ic_more_function
        };

        public MineButtonAdapter() {
        }

        @Override
        public int getCount() {
            // The count comes from itemTitles alone, so itemIcons must be at least as long or
            // getView throws for the last positions.
            return itemTitles.length;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data object or stable id; the grid's click listener works only from
            // the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no row view is
            // recycled.
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_mime_btns, parent, false);

            ImageView iconView = itemView.findViewById(R.id.iv_btn_icon);
            TextView nameView = itemView.findViewById(R.id.tv_btn_name);

            iconView.setImageResource(itemIcons[position]);
            nameView.setText(itemTitles[position]);

            return itemView;
        }
    }

    /**
     * Writes the known-characters percentage into a template string and colours only the
     * percentage part.
     */
    public final void bindKnownRatio(float ratio) {
        TextView tvKnowCount = getView().findViewById(R.id.tv_known_count_exceed);

        // One decimal place plus a percent sign, e.g. ratio 87.26 gives "87.3%"; the same string
        // is both inserted and passed as the span target, so the highlight always matches the
        // inserted text.
        String colorStr = String.format("%.1f", ratio) + "%";
        String fmtText = String.format(getString(R.string.known_hanzi_count_exceed), colorStr);

        tvKnowCount.setText(FormatUtils.colorSpan(fmtText, ContextCompat.getColor(getContext(), R.color.c_00aaff), colorStr));

    }

    /**
     * Reads user.count without a null check, so it must only run for a logged-in user;
     * bindRecordCards calls it after its null return.
     */
    public final void bindRecordCount() {
        User user = UserMgr.getIns().getUser();
        // The false flag makes the size absolute pixels, so 30sp is converted to pixels first to
        // follow the user's font scale.
        AbsoluteSizeSpan colorSpan2 = new AbsoluteSizeSpan(ScreenUtils.spToPx(getContext(), 30.0F), false);

        TextView recordCountView = getView().findViewById(R.id.tv_record_book_count);
        SpannableString ss = FormatUtils.colorSpan(
                String.format(getString(R.string._ge), user.count),
                ContextCompat.getColor(getContext(), R.color.c_ff5e00),
                "" + user.count);
        StyleSpan span3 = new StyleSpan(Typeface.BOLD);
        // The size and bold spans cover the first N characters, N being the digit count (count 12
        // covers 0 to 2); this styles the number only if the _ge format starts with it.
        ss.setSpan(colorSpan2, 0, ("" + user.count).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(span3, 0, ("" + user.count).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        recordCountView.setText(ss);
    }

    /**
     * Caches the record-card views, attaches click handlers that check login when tapped, then
     * fills the figures only when a user is logged in.
     */
    public final void bindRecordCards() {

        growthRecordTab = getView().findViewById(R.id.tv_growth_record);
        chengjiuTab = getView().findViewById(R.id.tv_read_chengjiu);
        recordBgView = getView().findViewById(R.id.iv_record_bg);
        growthDetailLayout = getView().findViewById(R.id.cl_growth_record_detail);
        chengjiuDetailLayout = getView().findViewById(R.id.cl_chengjiu_detail);
        bgRecordTitleLeft = getView().findViewById(R.id.iv_bg_record_title_left);
        bgRecordTitleRight = getView().findViewById(R.id.iv_bg_record_title_right);

        growthRecordTab.setOnClickListener(this);
        chengjiuTab.setOnClickListener(this);

        // Each of these three handlers reads UserMgr at tap time, so they stay correct after a
        // later login or logout without being rebound.
        getView().findViewById(R.id.cl_user_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(getContext(), ValmeLorActivity.class);
                    getContext().startActivity(intent);
                } else {
                    LoginActivity.launchForMain(getActivity());
                }
            }
        });

        getView().findViewById(R.id.ll_record_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(context, MyRecordActivity.class);
                    startActivity(intent);
                } else {
                    LoginActivity.launchForMain(getActivity());
                }
            }
        });

        getView().findViewById(R.id.ll_award_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(context, MyAwardActivity.class);
                    startActivity(intent);
                } else {
                    LoginActivity.launchForMain(getActivity());
                }
            }
        });

        // Runs before the null check so a logged-out user still sees the level-0 background,
        // "LV.0" and its level name; for a logged-in user it runs again below.
        bindLevel();

        User user = UserMgr.getIns().getUser();

        if (user == null) {
            return;
        }

        bindKnownRatio(user.rank);
        bindRecordCount();
        bindLevel();
        bindLikeCount();
    }

    /**
     * Same styling as bindRecordCount but for user.like, with the same logged-in precondition and
     * the same assumption that the number leads the text.
     */
    public final void bindLikeCount() {
        User user = UserMgr.getIns().getUser();
        StyleSpan span3 = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan colorSpan2 = new AbsoluteSizeSpan(ScreenUtils.spToPx(getContext(), 30.0F), false);

        TextView tvDianzanCount = getView().findViewById(R.id.tv_dianzan_count);
        SpannableString ss2 = FormatUtils.colorSpan(
                String.format(getString(R.string._ge), user.like),
                ContextCompat.getColor(getContext(), R.color.c_ff5e00),
                "" + user.like);

        ss2.setSpan(colorSpan2, 0, ("" + user.like).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss2.setSpan(span3, 0, ("" + user.like).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tvDianzanCount.setText(ss2);
    }

    /**
     * Created lazily by showVerifyPopup and then reused; onAnswered relies on it being set, which
     * holds because only this dialog calls back there.
     */
    public VerifyDialog verifyPopup;

    /**
     * Caches every user-card view, then fills it for either a logged-in or a logged-out user and
     * attaches the VIP and level click handlers.
     */
    public final void bindUserCard() {
        readSummaryView = getView().findViewById(R.id.view_user_read_summary);
        avatarView = getView().findViewById(R.id.iv_user_avatar);
        vipBgView = getView().findViewById(R.id.iv_bg_vip);
        nicknameView = getView().findViewById(R.id.tv_nickname);
        sexView = getView().findViewById(R.id.iv_sex);
        ageView = getView().findViewById(R.id.tv_age);
        vipDescView = getView().findViewById(R.id.tv_vip_desc);
        sexAndAgeLayout = getView().findViewById(R.id.ll_sex_and_age);

        levelBgView = getView().findViewById(R.id.iv_bg_level);
        levelView = getView().findViewById(R.id.tv_level);
        levelNameView = getView().findViewById(R.id.tv_level_name);
        upLevelLayout = getView().findViewById(R.id.fl_up_level);
        openVipLayout = getView().findViewById(R.id.fl_open_vip);
        openVipView = getView().findViewById(R.id.tv_open_vip);
        vipLayout = getView().findViewById(R.id.ll_vip);


        User user = UserMgr.getIns().getUser();

        if (user != null) {
            Glide.with(this)
                    .load(user.headpic)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new CircleCrop())
                    .into(avatarView);

            nicknameView.setText(user.name);
            // Clears the login handler a previous logged-out binding may have left, since
            // onUserLogin rebinds on the same view.
            nicknameView.setOnClickListener(null);
            bindVipState();

            sexAndAgeLayout.setVisibility(View.VISIBLE);
            ageView.setText(String.format(getString(R.string._years), user.age));

            // Only sex 0 selects the boy icon and background; every other value, including unknown
            // ones, shows the girl styling.
            if (user.sex == 0) {
                sexView.setImageResource(R.drawable.ic_sex_boy);
                sexAndAgeLayout.setBackgroundResource(R.drawable.bg_sex_boy);
            } else {
                sexView.setImageResource(R.drawable.ic_sex_girl);
                sexAndAgeLayout.setBackgroundResource(R.drawable.bg_sex_girl);
            }
            readSummaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SettingUserEditActivity.class);
                    startActivity(intent);
                }
            });

        } else {
            // bindVipState still runs on the logged-out path so the VIP views are reset to the
            // not-VIP look.
            nicknameView.setText("点击登录");
            bindVipState();
            sexAndAgeLayout.setVisibility(View.GONE);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.launchForMain(getActivity());
                }
            });
            nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.launchForMain(getActivity());
                }
            });

        }

        // These three handlers are attached in both states and check login at tap time, so
        // bindUserCard need not rerun after logout for them to work.
        openVipLayout.setOnClickListener((view) -> {
            if (UserMgr.getIns().getUser() != null) {
                Intent switchOrderActivity = new Intent(context, OrderActivity.class);
                startActivity(switchOrderActivity);
            } else {
                LoginActivity.launchForMain(getActivity());
            }
        });
        upLevelLayout.setOnClickListener((view) -> {
            if (UserMgr.getIns().getUser() != null) {
                Intent intent = new Intent(context, MyHonorActivity.class);
                startActivity(intent);
            } else {
                LoginActivity.launchForMain(getActivity());
            }
        });
        getView().findViewById(R.id.cl_level).setOnClickListener((view) -> {
            if (UserMgr.getIns().getUser() != null) {
                Intent intent = new Intent(context, MyHonorActivity.class);
                startActivity(intent);
            } else {
                LoginActivity.launchForMain(getActivity());
            }
        });
    }

    /**
     * Reads UserMgr itself rather than taking a user, so it serves both bindUserCard and the
     * sticky VIP event.
     */
    public final void bindVipState() {
        User user = UserMgr.getIns().getUser();
        if (user == null || !user.isVip) {
            vipBgView.setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) avatarView.getLayoutParams()).leftMargin = 0;
            openVipView.setText("立即开通");
            vipLayout.setVisibility(View.GONE);
        } else {
            vipBgView.setVisibility(View.VISIBLE);
            // DateUtil decides whether viptime means a permanent membership; otherwise viptime is
            // shown as text with a suffix and is not parsed here.
            if (DateUtil.isPermanent(user.viptime)) {
                vipDescView.setText("永久VIP");
            } else {
                vipDescView.setText(String.format(Locale.getDefault(), "%s到期", user.viptime));
            }
            ((ConstraintLayout.LayoutParams) avatarView.getLayoutParams()).leftMargin = ScreenUtils.dpToPx(context, 10.0F);
            openVipView.setText("立即续费");
            vipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a level to one of five backgrounds, e.g. 0 gives level0, 7 gives level2 and 16 gives
     * level4.
     */
    public static int levelBackgroundRes(int level) {
        int bgRes = R.drawable.mine_bg_level0;
        if (level == 0) {
            bgRes = R.drawable.mine_bg_level0;
        } else if (level >= 1 && level <= 5) {
            bgRes = R.drawable.mine_bg_level1;
        } else if (level >= 6 && level <= 10) {
            bgRes = R.drawable.mine_bg_level2;
        } else if (level >= 11 && level <= 15) {
            bgRes = R.drawable.mine_bg_level3;
        } else {
            // The else branch also catches negative levels, so they get the top background, not
            // level0.
            bgRes = R.drawable.mine_bg_level4;
        }
        return bgRes;
    }

    /**
     * Shows the level background, label and name for anyone (logged out counts as 0), and the
     * medal count only for a logged-in user.
     */
    public final void bindLevel() {
        User user = UserMgr.getIns().getUser();
        int level = user != null ? user.level : 0;
        levelBgView.setImageResource(levelBackgroundRes(level));
        levelView.setText("LV." + level);
        levelNameView.setText(FormatUtils.levelName(context, level));

        if (user == null) {
            return;
        }

        StyleSpan span3 = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan colorSpan2 = new AbsoluteSizeSpan(ScreenUtils.spToPx(getContext(), 30.0F), false);

        TextView medalView = getView().findViewById(R.id.tv_record_medal_count);
        // With level 12 the text starts "12" and the size and bold spans cover characters 0 to 2,
        // given that the _zhange format puts the number first.
        SpannableString ss = FormatUtils.colorSpan(
                String.format(getString(R.string._zhange), level),
                ContextCompat.getColor(getContext(), R.color.c_ff5e00),
                "" + level);
        ss.setSpan(colorSpan2, 0, ("" + level).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(span3, 0, ("" + level).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        medalView.setText(ss);
    }

    /**
     * Like the read-count and use-time handlers below, this dereferences the user directly, so
     * these events must only be posted while someone is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowZiChanged(ModelHolder.KnownWordsChangedEvent event) {
        User user = UserMgr.getIns().getUser();
        readSummaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
        bindKnownRatio(user.rank);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordCountChanged(ModelHolder.RecordBookCountChangedEvent event) {
        bindRecordCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadCountChanged(ModelHolder.ReadCountChangedEvent event) {
        User user = UserMgr.getIns().getUser();
        readSummaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadTimeChanged(ModelHolder.UseTimeChangedEvent event) {
        User user = UserMgr.getIns().getUser();
        readSummaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
    }

    /**
     * Sticky, so the last LevelUpEvent is delivered as soon as onStart registers; the views are
     * already bound then because onActivityCreated runs first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLevelChange(ModelHolder.LevelUpEvent event) {
        bindLevel();
    }

    /**
     * Reruns the full card binding, which swaps the logged-out listeners and texts for the user's
     * data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(ModelHolder.UserLoginEvent event) {
        bindUserCard();
        bindRecordCards();
    }

    /**
     * Refreshes only avatar, nickname, sex and age; VIP state, level and click handlers are left
     * as they are, and a null user here would throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserinfoChanged(ModelHolder.UserInfoChangedEvent event) {
        User user = UserMgr.getIns().getUser();
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop())
                .into(avatarView);

        nicknameView.setText(user.name);

        sexAndAgeLayout.setVisibility(View.VISIBLE);
        ageView.setText(String.format(getString(R.string._years), user.age));

        if (user.sex == 0) {
            sexView.setImageResource(R.drawable.ic_sex_boy);
            sexAndAgeLayout.setBackgroundResource(R.drawable.bg_sex_boy);
        } else {
            sexView.setImageResource(R.drawable.ic_sex_girl);
            sexAndAgeLayout.setBackgroundResource(R.drawable.bg_sex_girl);
        }
    }

    /**
     * Sticky like the level event, so a VIP change posted before registration is still applied on
     * the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVipChanged(ModelHolder.VipChangedEvent event) {
        bindVipState();
    }

    /**
     * The order matters: bindUserCard caches the level views that bindRecordCards uses through
     * bindLevel, and both need the view from onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int paddingTop = getResources().getDimensionPixelSize(R.dimen.frg_margin_top);
        setContentPadding(0, paddingTop, 0, 0);

        // setupButtonGrid looks the grid up again and assigns the same field, so this lookup only
        // sets it earlier.
        buttonGrid = getView().findViewById(R.id.gv_btns);

        bindUserCard();

        bindRecordCards();

        setupButtonGrid();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    /**
     * Toggles the two record tabs: the selected one gets size 20 and the accent colour, the other
     * size 16 and white, and only its detail panel and title image stay visible.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_growth_record) {
            recordBgView.setBackgroundResource(R.drawable.bg_growth_record_left);
            // The single-argument setTextSize uses sp units, so 20 and 16 follow the user's font
            // scale.
            growthRecordTab.setTextSize(20);
            growthRecordTab.setTextColor(getResources().getColor(R.color.c_ed6b00));
            chengjiuTab.setTextSize(16);
            chengjiuTab.setTextColor(getResources().getColor(R.color.white));
            growthDetailLayout.setVisibility(View.VISIBLE);
            chengjiuDetailLayout.setVisibility(View.GONE);
            bgRecordTitleLeft.setVisibility(View.VISIBLE);
            bgRecordTitleRight.setVisibility(View.GONE);


            // The tab sound plays on every tap, even when that tab is already selected.
            AudioPlayer.getInstance().playRaw(R.raw.chengzhangjilv);

        } else if (vid == R.id.tv_read_chengjiu) {
            recordBgView.setBackgroundResource(R.drawable.bg_growth_record_right);
            growthRecordTab.setTextSize(16);
            growthRecordTab.setTextColor(getResources().getColor(R.color.white));
            chengjiuTab.setTextSize(20);
            chengjiuTab.setTextColor(getResources().getColor(R.color.c_ed6b00));
            growthDetailLayout.setVisibility(View.GONE);
            chengjiuDetailLayout.setVisibility(View.VISIBLE);
            bgRecordTitleLeft.setVisibility(View.GONE);
            bgRecordTitleRight.setVisibility(View.VISIBLE);


            AudioPlayer.getInstance().playRaw(R.raw.yueduchengjiu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times while unregistering happens only when the view or the
        // fragment is destroyed. The guard
        // avoids the error EventBus raises on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering on view destruction rather than onStop keeps events arriving while the fragment
        // is stopped, so the views are current when it is shown again.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAnswered(boolean agree) {
        if (agree) {
            verifyPopup.dismiss();
            startActivity(new Intent(context, SettingActivity.class));
        }
    }

    /**
     * Builds the dialog once and registers this fragment as its answer listener; later calls reuse
     * it and show it again anchored to the fragment's root view.
     */
    public final void showVerifyPopup() {
        if (verifyPopup == null) {
            verifyPopup = new VerifyDialog(context);
            verifyPopup.setOptionClickListener(this);
        }
        verifyPopup.setFocusable(true);
        verifyPopup.show(getView());

    }

}
