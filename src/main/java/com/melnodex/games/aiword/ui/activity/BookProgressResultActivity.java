/*
 * Shows the result screen after one step of working through a picture book. The step arrives in
 * the intent (default 1), and the ids of newly learned characters arrive as a JSON array under
 * "new". onCreate wires the views and shows only the button for the next step. updateView then
 * draws the avatar, lights the stars, writes the summary text and fills an 8-column grid with the
 * user's known characters. The next-step button opens the following activity, or login when no
 * user is signed in, and closes this screen in either case.
 */
package com.melnodex.games.aiword.ui.activity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.AudioPlayer;
import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.PictureBookHolder;
import app.util.ScreenUtils;
import app.util.ShareHelper;

public class BookProgressResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Step just completed, expected 1 to 4; updateView picks the animated star with step - 1, so
     * other values would index outside the four stars.
     */
    public int step = 0;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public LinearLayout readLayout;
    public LinearLayout findLayout;
    public LinearLayout recordLayout;
    public LinearLayout shareLayout;
    public RecyclerView hanziList;
    public ImageView avatarView;
    public TextView resultText;
    public PictureBook book;

    /**
     * Ids of characters learned in this session. It stays empty when the extra is missing or
     * empty, and is read only on step 3.
     */
    public List<Integer> newHanzi = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_progress_result);
        // The book comes from the shared holder, so the previous screen must have set it before
        // launching this one.
        book = PictureBookHolder.getPictureBook();

        step = getIntent().getIntExtra("step", 1);
        String newStr = getIntent().getStringExtra("new");
        if (!TextUtils.isEmpty(newStr)) {
            newHanzi = JsonParser.parseArray(newStr, Integer.class);
        }

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        star1 = findViewById(R.id.iv_progress_star1);
        star2 = findViewById(R.id.iv_progress_star2);
        star3 = findViewById(R.id.iv_progress_star3);
        star4 = findViewById(R.id.iv_progress_star4);
        readLayout = findViewById(R.id.ll_to_read);
        findLayout = findViewById(R.id.ll_to_find);
        recordLayout = findViewById(R.id.ll_to_record);
        shareLayout = findViewById(R.id.ll_share);
        avatarView = findViewById(R.id.iv_user_icon);
        hanziList = findViewById(R.id.rv_hanzi_list);
        resultText = findViewById(R.id.tv_result);

        // From here back is handled by onClick, replacing the listener set above; both just
        // finish.
        findViewById(R.id.bt_back).setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        findLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);

        // Only the button for the next step is visible: step 1 shows read, 2 shows find, 3 shows
        // record, and any other step hides all three.
        readLayout.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        findLayout.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        recordLayout.setVisibility(step == 3 ? View.VISIBLE : View.GONE);

        ShareHelper.bounceView(readLayout);
        ShareHelper.bounceView(findLayout);
        ShareHelper.bounceView(recordLayout);

        updateView();

        AudioPlayer.getInstance().playRaw(R.raw.to_next_step);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public final void updateView() {
        User user = UserMgr.getIns().getUser();
        // With no signed-in user the avatar view keeps what the layout gives it.
        if (user != null) {
            Glide.with(this)
                    .load(user.headpic)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new CircleCrop())
                    .into(avatarView);
        }
        List<ImageView> stars = new ArrayList<>();
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        // Stars before the current step are drawn lit and the rest unlit. For example, step 2
        // lights star1 and leaves star2 to star4 unlit, and the animation below then lights star2.
        for (int i = 0; i < stars.size(); i++) {
            if (step > i +1) {
                stars.get(i).setImageResource(R.drawable.ic_result_star_checked);
            } else {
                stars.get(i).setImageResource(R.drawable.ic_result_star_normal);
            }
        }

        // The star for this step is chosen by position, so step 1 is star1.
        ImageView star = stars.get(step - 1);

        // When the first 500 ms delay segment stops, the star switches to the lit image at 1.3x
        // scale. The chained animation then shrinks it back to normal size over 500 ms, so it pops
        // as it lights.
        anim.AnimationChain.animate(star).startDelay(500L)
                .setStopListener(new anim.AnimationListenerHost.AnimationListener() {
                    @Override
                    public void onStop() {
                        star.setImageResource(R.drawable.ic_result_star_checked);
                        star.setScaleX(1.3f);
                        star.setScaleY(1.3f);
                    }
                })
                .thenAnimate(star)
                .scale(1.f).duration(500L)
                .start();

        // Step 3 reports the number of new characters and the user's total known count; other
        // steps report one article read and the book's character count.
        if (step == 3) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("太棒了！你点亮了这篇文章的3颗星，新认识了");
            // Each number is colored, then made bold and 25 sp over its whole text. The span end
            // is the length of that text, so 12 new characters gives the range 0 to 2.
            SpannableString first = FormatUtils.colorSpanWithFlags("" + newHanzi.size(),
                    androidx.core.content.ContextCompat.getColor(this, R.color.c_ff733b),
                    "" + newHanzi.size(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // The false flag means the size is in pixels, hence the sp-to-px conversion.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ScreenUtils.spToPx(this, 25.0F), false);
            first.setSpan(sizeSpan, 0, ("" + newHanzi.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            first.setSpan(styleSpan, 0, ("" + newHanzi.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(first);
            builder.append("个汉字，现在总共认识了");
            int known = UserMgr.getIns().getUser().getKnownHanziCount();
            SpannableString second = FormatUtils.colorSpanWithFlags("" + known,
                    androidx.core.content.ContextCompat.getColor(this, R.color.c_ff733b), "" + known, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);
            AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(ScreenUtils.spToPx(this, 25.0F), false);
            second.setSpan(sizeSpan2, 0, ("" + known).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            second.setSpan(styleSpan2, 0, ("" + known).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(second);
            builder.append("个汉字!");
            resultText.setText(builder);

        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("已阅读了");
            SpannableString first = FormatUtils.colorSpanWithFlags("1篇",
                    androidx.core.content.ContextCompat.getColor(this, R.color.c_ff733b),
                    "1篇", Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ScreenUtils.spToPx(this, 25.0F), false);
            first.setSpan(sizeSpan, 0, "1篇".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            first.setSpan(styleSpan, 0, "1篇".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(first);
            builder.append("文章，共");
            // book.count is shown as the number of characters in the book.
            int count = book.count;
            SpannableString second = FormatUtils.colorSpanWithFlags("" + count,
                    androidx.core.content.ContextCompat.getColor(this, R.color.c_ff733b), "" + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);
            AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(ScreenUtils.spToPx(this, 25.0F), false);
            second.setSpan(sizeSpan2, 0, ("" + count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            second.setSpan(styleSpan2, 0, ("" + count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(second);
            builder.append("个字!每天阅读，发现更美好的世界！");
            resultText.setText(builder);
        }

        GridLayoutManager manager = new GridLayoutManager(this, 8);
        hanziList.setLayoutManager(manager);
        // The list is copied before reversing so the user's own list keeps its order; with no user
        // the grid is empty.
        List<Integer> data = user == null ? new ArrayList<>() :
                new ArrayList<>(user.know);
        Collections.reverse(data);
        HanziPinyinAdapter adapter = new HanziPinyinAdapter(this, data);
        // Only on step 3 are this session's new characters passed to the adapter as selected.
        if (step == 3) {
            adapter.setSelectedIds(newHanzi);
        }
        // ItemSpacingDecoration is an inner class of the adapter, so it is created through the
        // adapter instance.
        hanziList.addItemDecoration(adapter.new ItemSpacingDecoration());
        hanziList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.ll_share:
                ShareHelper.shareAppInvite(this);
                break;
            // Each next-step button needs a signed-in user; without one, login is launched
            // instead. In both cases this screen finishes, whereas share leaves it open.
            case R.id.ll_to_find:
                if (UserMgr.getIns().getUser() == null) {
                    LoginActivity.launchForMain(this);
                    finish();
                } else {
                    startActivity(new Intent(this, FindZiActivity.class));
                    finish();
                }
                break;
            case R.id.ll_to_read:
                if (UserMgr.getIns().getUser() == null) {
                    LoginActivity.launchForMain(this);
                    finish();
                } else {
                    startActivity(new Intent(this, LearnZiActivity.class));
                    finish();
                }
                break;
            case R.id.ll_to_record:
                if (UserMgr.getIns().getUser() == null) {
                    LoginActivity.launchForMain(this);
                    finish();
                } else {
                    startActivity(new Intent(this, RecordBookActivity.class));
                    finish();
                }
                break;
        }
    }
}
