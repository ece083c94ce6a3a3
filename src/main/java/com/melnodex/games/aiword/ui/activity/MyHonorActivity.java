/*
 * Shows the signed-in user's honor page: profile details come straight from UserMgr's cached User,
 * while level progress is fetched asynchronously through UserMgr.loadLevel. A successful fetch is
 * stored in apiResult and rendered by updateLevelViews. That method either fills the next-level
 * upgrade guide (record and like targets) or, at the top level, hides the guide and shows the
 * max-level panel through showMaxLevelState. A failed fetch shows BaseActivity's error view, and
 * onRetry repeats only the level fetch because the profile part needs no network. Buttons open the
 * award screen, share an app invite, or close the page.
 */
package com.melnodex.games.aiword.ui.activity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.LevelView;

import app.util.AudioPlayer;
import app.util.FormatUtils;
import app.util.ScreenUtils;
import app.util.ShareHelper;

import androidx.core.content.ContextCompat;

public class MyHonorActivity extends BaseActivity {

    private ImageView avatar;
    private TextView nickname;
    private TextView age;
    private LevelView levelView;
    private ConstraintLayout levelInfoLayout;
    private ConstraintLayout levelAndNextLayout;
    private LinearLayout guideTitleLayout;
    private ConstraintLayout guideRecordLayout;
    private ConstraintLayout guideLikeLayout;
    private ConstraintLayout upgradeTipsLayout;
    private TextView level;
    private TextView levelName;
    private TextView curLevelName;
    private TextView curLevel;
    private TextView nextLevelName;
    private TextView nextLevel;
    private TextView guideTitle;
    private TextView recordTarget;
    private TextView recordCount;
    private TextView recordResult;
    private ImageView recordFinishedIcon;
    private TextView likeTarget;
    private TextView likeCount;
    private TextView likeResult;
    private ImageView likeFinishedIcon;
    private ImageView vipBadge;
    /**
     * Null until the first successful loadLevel callback; updateLevelViews reads it without a null
     * check, so it must only run after this is assigned.
     */
    private ApiResult apiResult;

    @Override
    public boolean isFullScreen() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_honor);
        avatar = findViewById(R.id.iv_user_avatar);
        nickname = findViewById(R.id.tv_nickname);
        age = findViewById(R.id.tv_age);
        levelView = findViewById(R.id.level_view);
        level = findViewById(R.id.tv_level);
        levelName = findViewById(R.id.tv_level_name);
        curLevelName = findViewById(R.id.tv_cur_level_name);
        curLevel = findViewById(R.id.tv_cur_level);
        nextLevelName = findViewById(R.id.tv_next_level_name);
        nextLevel = findViewById(R.id.tv_next_level);
        guideTitle = findViewById(R.id.tv_level_guide_title);
        levelInfoLayout = findViewById(R.id.cl_level_info);
        recordTarget = findViewById(R.id.tv_level_record_target);
        recordCount = findViewById(R.id.tv_level_record_count);
        recordResult = findViewById(R.id.tv_record_result);
        recordFinishedIcon = findViewById(R.id.iv_record_finished);
        likeTarget = findViewById(R.id.tv_level_like_target);
        likeCount = findViewById(R.id.tv_level_like_count);
        likeResult = findViewById(R.id.tv_like_result);
        likeFinishedIcon = findViewById(R.id.iv_level_like_finished);
        vipBadge = findViewById(R.id.iv_bg_vip);
        levelAndNextLayout = findViewById(R.id.cl_level_and_next_level);
        guideTitleLayout = findViewById(R.id.ll_guide_title);
        guideRecordLayout = findViewById(R.id.cl_level_guide_record);
        guideLikeLayout = findViewById(R.id.cl_level_guide_like);
        upgradeTipsLayout = findViewById(R.id.cl_upgrade_tips);

        // Both award entries (fl_my_award and fl_my_award2) open the same MyAwardActivity.
        findViewById(R.id.fl_my_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MyAwardActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.fl_my_award2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MyAwardActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.fl_share_chengjiu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	ShareHelper.shareAppInvite(MyHonorActivity.this);
            }
        });
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after every findViewById above, because both loaders write straight into those
        // fields.
        loadUserInfo();
        loadLevelData();
        // Played on each creation, including when the activity is recreated.
        AudioPlayer.getInstance().playRaw(R.raw.woderongyu);
    }

    @Override
    public void onRetry() {
        // The error view is hidden before the reload so that loadLevelData's progress view is not
        // covered by it.
        hideErrorView();
        loadLevelData();
    }

    /**
     * Writes apiResult into the level header and either the upgrade guide or the max-level state;
     * for example, level 7 shows LV7 as current, LV8 as next, and a guide titled for level 8.
     */
    private void updateLevelViews() {
        // Levels above 20 are shown as the top level
        if (apiResult.level > 20) {
            // Clamps apiResult in place, so any later read of apiResult.level also sees at most
            // 20.
            apiResult.level = 20;
        }
        level.setText("" + apiResult.level);
        levelName.setText(FormatUtils.levelName(this, apiResult.level));
        // After the clamp this is true only for exactly 20, so level 20 or 23 both take the
        // max-level path and skip the guide fields.
        if (apiResult.level >= 20) {
            showMaxLevelState();
            return;
        }
        curLevel.setText("LV" + apiResult.level);
        curLevelName.setText(FormatUtils.levelName(this, apiResult.level));

        nextLevel.setText("LV" + (apiResult.level + 1));
        nextLevelName.setText(FormatUtils.levelName(this, apiResult.level + 1));

        guideTitle.setText(String.format("LV.%d升级攻略", apiResult.level + 1));
        recordTarget.setText(String.format("录制作品%d篇", apiResult.record.total));
        recordCount.setText(String.format("完成%d/%d", apiResult.record.cur, apiResult.record.total));
        // The record step counts as finished once cur reaches total; for example, 3 of 5 shows
        // 完成3/5 with the unfinished button, and 5 of 5 shows the finished style and check icon.
        if (apiResult.record.cur >= apiResult.record.total) {
            recordResult.setText("已完成");
            recordResult.setTextColor(ContextCompat.getColor(this, R.color.c_777e85));
            recordResult.setBackgroundResource(R.drawable.bg_level_guide_finished);
            recordFinishedIcon.setVisibility(View.VISIBLE);
        } else {
            recordResult.setText("去录制");
            recordResult.setTextColor(ContextCompat.getColor(this, R.color.white));
            recordResult.setBackgroundResource(R.drawable.bg_level_guide_unfinished);
            recordFinishedIcon.setVisibility(View.GONE);
            // The record button just closes this page, returning to whichever screen opened it.
            recordResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        likeTarget.setText(String.format("作品总点赞数%d个", apiResult.ulike.total));
        likeCount.setText(String.format("完成%d/%d", apiResult.ulike.cur, apiResult.ulike.total));
        // Same finished/unfinished rule as the record step, applied to the total like count.
        if (apiResult.ulike.cur >= apiResult.ulike.total) {
            likeResult.setText("已完成");
            likeResult.setTextColor(ContextCompat.getColor(this, R.color.c_777e85));
            likeResult.setBackgroundResource(R.drawable.bg_level_guide_finished);
            likeFinishedIcon.setVisibility(View.VISIBLE);
        } else {
            likeResult.setText("去分享");
            likeResult.setTextColor(ContextCompat.getColor(this, R.color.white));
            likeResult.setBackgroundResource(R.drawable.bg_level_guide_unfinished);
            likeFinishedIcon.setVisibility(View.GONE);
            // For unmet likes the button offers the same invite share as the share entry at the
            // top.
            likeResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper.shareAppInvite(MyHonorActivity.this);
                }
            });
        }

    }

    /**
     * Fills the header synchronously from UserMgr's cached User, with no network call of its own.
     */
    private void loadUserInfo() {
        User user = UserMgr.getIns().getUser();
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop())
                .into(avatar);
        nickname.setText(user.name);
        // The R.string._years resource is used as a format pattern with the age as its argument.
        age.setText(String.format(getString(R.string._years), user.age));
        // LevelView takes the cached user's level, which is separate from the clamped apiResult
        // level shown in the text fields.
        levelView.setLevel(user.level);
        if (user.isVip) {
            vipBadge.setVisibility(View.VISIBLE);
        } else {
            vipBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress view until the callback fires; on success the result is kept for
     * updateLevelViews, and on failure the retry path goes through onRetry.
     */
    private void loadLevelData() {
        showProgressView();
        UserMgr.getIns().loadLevel(new UserMgr.OnActionListener() {
            @Override
            public void onActionSuccess(ApiResult result) {
                // The callback can arrive after the user has left, so views are only touched while
                // the activity is still alive.
                if (!(isFinishing() || isDestroyed())) {
                    hideProgressView();
                    apiResult = result;
                    updateLevelViews();
                }
            }

            @Override
            public void onActionFailed() {
                hideProgressView();
                showErrorView();
            }
        });
    }

    /**
     * Replaces the next-level comparison, guide, and tips with the cl_max_level panel.
     */
    private void showMaxLevelState() {
        levelAndNextLayout.setVisibility(View.GONE);
        guideTitleLayout.setVisibility(View.GONE);
        guideRecordLayout.setVisibility(View.GONE);
        guideLikeLayout.setVisibility(View.GONE);
        upgradeTipsLayout.setVisibility(View.GONE);
        findViewById(R.id.cl_max_level).setVisibility(View.VISIBLE);
        View view = findViewById(R.id.bg_blue);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // The blue background is set to a fixed 330dp, converted to pixels for the current screen
        // density.
        params.height = ScreenUtils.dpToPx(this, 330.0F);
        view.setLayoutParams(params);
    }
}
