/*
 * Main tabbed screen of the app. MainTabController drives tab selection and reports each change to
 * onTabChange, which moves the ViewPager to the matching page and may play a voice clip. On
 * creation it may post a once-a-day review prompt or a VIP-expired prompt, and the promptShowing
 * flag keeps the level-up popup from appearing over either of them. EventBus subscriptions,
 * registered in onStart and removed in onDestroy, react to level changes, score changes, library
 * jumps and account events. On logout, deregistration or a disabled account they send the user to
 * LoginActivity.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.model.JumpLibraryEvent;
import app.model.ModelHolder;
import app.sdk.AppSdk;
import app.ui2.CountdownDialog;
import app.ui2.MainTabController;
import app.ui2.MainTabController.OnTabChangeListener;
import app.util.AudioPlayer;
import app.util.DateUtil;
import app.util.FormatUtils;
import app.util.Prefs;
import app.util.ScreenUtils;
import app.works.LevelPopup;
import app.works.LibraryTabFragment;
import app.works.MainPagerAdapter;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.activity.FindZiActivity;
import com.melnodex.games.aiword.ui.activity.OrderActivity;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements OnTabChangeListener {
    public MainTabController presenter;
    public ViewPager viewPager;
    public LibraryTabFragment libraryFragment;
    public LevelPopup levelPopup;
    /**
     * Set by onLevelScoreChanged, then read and cleared by onResume, which reloads the level when
     * it is true.
     */
    public boolean scoreChanged = false;
    /**
     * Time in milliseconds of the last level reload from onResume. 0 means none yet, so the first
     * resume with a user always reloads.
     */
    public long lastLoadTime = 0;

    /**
     * Set before the review or VIP-expired prompt is posted. While it is true, onLevelChange shows
     * no level popup, so the two never stack. Closing the prompt, by a button or its X, clears it.
     */
    public boolean promptShowing = false;

    public boolean isRootActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        presenter = new MainTabController();
        presenter.attach(this);

        presenter.setOnTabChangeListener(this);
        viewPager = findViewById(R.id.main_pager);
        // onTabChange uses pages 0 to 4, so a limit of 4 keeps all five of those pages built from
        // whichever page is current.
        viewPager.setOffscreenPageLimit(4); // cache 4 fragments
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        // This runs after the listener and the pager adapter are set, so an onTabChange raised by
        // this call can move a ready pager to item 1.
        presenter.setCurrentTab(1);

        // At most one prompt is posted per launch. The review prompt wins when it is due, and the
        // VIP-expired one is checked only otherwise. Example: a user whose review was last shown
        // yesterday and whose know list is non-empty gets the review prompt even if their VIP has
        // lapsed.
        if (UserMgr.getIns().getUser() != null) {
            final long lastShowTime = Prefs.getLastShowReviewTime();
            if (!DateUtil.isSameDay(new Date(lastShowTime), new Date()) && UserMgr.getIns().getUser().know.size() > 0) {  // 显示复习提醒
                // The flag is set here, not inside the posted runnable, because onStart registers
                // with EventBus before the runnable runs, and a sticky LevelUpEvent delivered at
                // that moment must already see it.
                promptShowing = true;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // The day is recorded as the prompt is shown, so the prompt does not
                        // appear again until a later calendar day.
                        Prefs.setLastShowReviewTime(new Date().getTime());
                        showReviewDialog();
                    }
                });
            } else if (!UserMgr.getIns().getUser().isVip && !TextUtils.isEmpty(UserMgr.getIns().getUser().viptime)) {
                promptShowing = true;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        showVipExpiredDialog();
                    }
                });
            }
        }
    }

    /**
     * The popup is created once and reused. Each call refreshes it with the current level and date
     * before showing it over the window's decor view, and levels 21 and above return before any
     * popup work.
     */
    public final void showLevelPopup() {
        if (UserMgr.getIns().getUser().level > 20) {  // do not show when level > 20
            return;
        }
        if (levelPopup == null) {
            levelPopup = new LevelPopup(this);
        }
        levelPopup.update(UserMgr.getIns().getUser().level, UserMgr.getIns().getUser().date);
        levelPopup.showAt(getWindow().getDecorView());
    }

    public final void showReviewDialog() {
        CountdownDialog prompt = new CountdownDialog.Builder(this).setTitle("复习时间到！").setShowClose(true).setAudioId(R.raw.review_prompt)
                .setMessage("温故而知新，你之前学到过的字，快来看看还记得几个吧！")
                .setCancelable(false).setPositiveButton("去复习", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                promptShowing = false;
                dialog.dismiss();
                // Opens FindZiActivity in review mode through the for_review extra.
                Intent intent = new Intent(activity, FindZiActivity.class);
                intent.putExtra("for_review", true);
                startActivity(intent);
            }
        }).setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // The dismiss listener clears the flag on every close path, including the negative button,
        // which only dismisses.
        prompt.setOnDismissListener(d -> promptShowing = false);
        prompt.show();
    }

    /**
     * Builds a three-part message in one SpannableStringBuilder: a bold first line passed the
     * c_ff733b color, a 15sp middle line, and a bold closing line with the same color. Each span
     * is limited to its own text by SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public final void showVipExpiredDialog() {
        String title = "亲爱的" + UserMgr.getIns().getUser().name;

        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        SpannableString ss = FormatUtils.colorSpanWithFlags("您的会员已过期\n", ContextCompat.getColor(this, R.color.c_ff733b), "您的会员已过期\n", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // End index 8 covers the whole first string: seven characters plus the trailing newline.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        strBuilder.append(ss);

        ss = new SpannableString("AI定制内容150小时轻松认识3000字!\n");
        // With dip set to false the size is read as pixels, so 15sp is converted to pixels first.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(ScreenUtils.spToPx(this, 15.0F), false);
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.append(ss);

        ss = FormatUtils.colorSpanWithFlags("开通会员，继续阅读吧！", ContextCompat.getColor(this, R.color.c_ff733b), "开通会员，继续阅读吧！", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold range uses the literal's own length, so it spans the entire last line.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, "开通会员，继续阅读吧！".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.append(ss);

        CountdownDialog prompt = new CountdownDialog.Builder(this).setAudioId(R.raw.vip_timeout).setTitle(title).setMessage(strBuilder)
                .setCancelable(false).setAudioId(R.raw.vip_timeout).setShowClose(true).setPositiveButton("前往", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, OrderActivity.class);
                startActivity(intent);
                promptShowing = false;
            }
        }).setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                promptShowing = false;
            }
        }).create();
        // The same dismiss-based clearing as in showReviewDialog.
        prompt.setOnDismissListener(d -> promptShowing = false);
        prompt.show();
    }

    /**
     * Tags are the strings 0 to 4, and each moves the pager to the page of the same index. The
     * tab's voice clip plays only when isActive is true, and any other tag does nothing.
     */
    @Override
    public void onTabChange(String tag, boolean isActive) {
        switch (tag) {
            case "0":
                viewPager.setCurrentItem(0);
                if (isActive) {
                    AudioPlayer.getInstance().playRaw(R.raw.shipin);
                }
                break;
            case "1":
                viewPager.setCurrentItem(1);
                if (isActive) {
                    AudioPlayer.getInstance().playRaw(R.raw.yuedu);
                }
                break;
            case "2":
                viewPager.setCurrentItem(2);
                if (isActive) {
                    AudioPlayer.getInstance().playRaw(R.raw.zuopinqiang);
                }
                break;
            case "3":
                viewPager.setCurrentItem(3);
                if (isActive) {
                    AudioPlayer.getInstance().playRaw(R.raw.tushuguan);
                }
                break;
            case "4":
                viewPager.setCurrentItem(4);
                if (isActive) {
                    AudioPlayer.getInstance().playRaw(R.raw.wode);
                }
                break;
        }
    }

    /**
     * Captures the library fragment when the fragment manager attaches it, so onJumpLibrary can
     * pick its inner tab. Until then the field stays null.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof LibraryTabFragment) {
            libraryFragment = (LibraryTabFragment) fragment;
        }
    }

    /**
     * Back always asks for confirmation instead of closing the screen. The confirm action sits on
     * the negative button, labelled ok, and cancel is on the positive one.
     */
    @Override
    public void onBackPressed() {
        new CountdownDialog.Builder(this).setTitle(R.string.hint)
                .setMessage("是否确认退出？").setShowClose(true)
                .setNegativeButton(R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Releases the SDK, finishes, then kills the process, so the app exits
                        // entirely rather than returning to an earlier activity.
                        AppSdk.release();
                        dialog.dismiss();
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setPositiveButton(R.string.cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppSdk.flushIfNeeded(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the activity returns to the foreground, while unregistering
        // happens only in onDestroy. EventBus throws if the same subscriber registers twice, hence
        // the check. Sticky events such as LevelUpEvent and AccountDisabledEvent are delivered
        // during this register call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the level when a score change was reported or more than five minutes (300000 ms)
        // have passed since the last load. Example: with lastLoadTime 0 the elapsed time is far
        // above 300000, so the first resume with a user reloads. A resume two minutes later with
        // no score event does not.
        if (UserMgr.getIns().getUser() != null
                && (scoreChanged || System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000)) {
            UserMgr.getIns().loadLevel(null);
            scoreChanged = false;
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * This handler is sticky, so a disabled-account event posted before registration still
     * arrives. Removing the event after handling stops it from being delivered again to a later
     * registration, such as a new MainActivity.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserBan(final ModelHolder.AccountDisabledEvent stub) {
        Intent mainIntent = new Intent(this, LoginActivity.class);
        startActivity(mainIntent);

        finish();
        EventBus.getDefault().removeStickyEvent(stub);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLevelScoreChanged(final ModelHolder.LevelScoreChangedEvent event) {
        // Non-sticky, so only changes posted while this activity is registered are noticed. The
        // reload itself waits until onResume.
        scoreChanged = true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLevelChange(final ModelHolder.LevelUpEvent event) {
        Log.i("login onLevelChange ", "1111111111111");
        // A level-up that arrives while a prompt is up is dropped, not queued. The sticky event
        // stays in EventBus but is redelivered only on a new registration, which this instance
        // does not make before onDestroy.
        if (promptShowing) {
            return;
        }
        if (levelPopup != null) {  // update directly once the popup has been created
            showLevelPopup();
        } else {
            // The first showing is posted through the pager, so it runs in a later main-thread
            // message rather than inside the current dispatch, such as the registration in
            // onStart.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    showLevelPopup();
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpLibrary(final JumpLibraryEvent event) {
        // Tab 3 is the library page. The inner tab is chosen only if the library fragment has
        // already attached; otherwise event.tab is ignored.
        presenter.setCurrentTab(3);
        if (libraryFragment != null) {
            libraryFragment.selectTab(event.tab);
        }
    }


    /**
     * Unlike onUserBan, this handler and onUserUnreg are non-sticky, so only events posted while
     * registered send the user to LoginActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogout(final ModelHolder.UserLogoutEvent event) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUnreg(final ModelHolder.UserUnregisteredEvent event) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends every subscription of this activity, the sticky ones included, when it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
