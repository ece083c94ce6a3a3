/*
 * Shows a twenty-slot award gallery: a horizontal RecyclerView with scaled side items, plus a
 * detail panel for the selected slot that the previous and next buttons move. Slot i stands for
 * level i+1 and counts as earned when i is below the current user's level. Earned slots show a
 * congratulation and, when the server list has an entry at that index, its date. Levels are
 * fetched and sorted by level, and only then is the panel filled and the gallery attached. Any
 * failure shows BaseActivity's error view, whose retry repeats the load.
 */
package com.melnodex.games.aiword.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.UserLevel;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.GalleryLayoutManager;

import app.net2.ApiService;
import app.net2.NetworkClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AudioPlayer;
import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.ShareHelper;

public class MyAwardActivity extends BaseActivity implements View.OnClickListener {
    public ImageView lastButton, nextButton;
    public TextView awardText, awardNameText, awardTimeText, awardIndexText;
    public ImageView awardBgImage;
    public ConstraintLayout awardInfoLayout, moreAwardLayout;
    /**
     * The selected slot, 0 to 19. onClick keeps it in range, and every change goes through
     * updateAwardView.
     */
    public int currentIndex = 0;
    /**
     * Server levels, sorted ascending by level and looked up by slot index. Null until a load
     * succeeds.
     */
    public List<UserLevel> levels;
    public RecyclerView awardList;
    public GalleryLayoutManager galleryLayoutManager;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Shrinks items by their distance from the centre around a centre pivot, with scale = 1 -
     * 0.3·|pos|. So pos 0 keeps 1.0, pos ±1 gives 0.7 and pos ±2 gives 0.4.
     */
    public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {
        @Override
        public void transformPage(GalleryLayoutManager manager, View view, float pos) {
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);

            final float ratio = 0.3f;
            final float scaleValue = 1.f - Math.abs(ratio * pos);

            view.setScaleX(scaleValue);
            view.setScaleY(scaleValue);
        }
    }

    @Override
    public void onRetry() {
        hideErrorView();
        loadLevels();
    }

    /**
     * Builds the user's name, a congratulation, the bold coloured level label, and a closing line.
     * Level 3 gives "LV.3" followed by FormatUtils.levelName for 3. The flag 18 is
     * Spanned.SPAN_INCLUSIVE_INCLUSIVE. The name comes from UserMgr's current user.
     */
    public SpannableStringBuilder buildLevelUpMessage(int level) {
        String levelString = "LV." + level + FormatUtils.levelName(this, level);
        User user = UserMgr.getIns().getUser();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(String.format("%s恭喜你成功升级!获得 ", user.name));
        SpannableString span = FormatUtils.colorSpanWithFlags(levelString, getResources().getColor(R.color.c_ff733b), levelString, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, levelString.length(), 18);
        ssb.append(span);
        ssb.append(" 称号！继续加油哦。");
        return ssb;
    }

    /**
     * Syncs the panel and arrows with currentIndex. The previous arrow hides at 0 and the next
     * arrow at 19, and the gallery scrolls to the slot.
     */
    public final void updateAwardView() {
        awardIndexText.setText((currentIndex + 1) + "/20");
        lastButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        if (currentIndex == 0) {
            lastButton.setVisibility(View.GONE);
        }
        if (currentIndex == 19) {
            nextButton.setVisibility(View.GONE);
        }
        awardList.smoothScrollToPosition(currentIndex);
        User user = UserMgr.getIns().getUser();
        // user.level counts earned slots, so level 3 unlocks indices 0 to 2; later slots show
        // moreAwardLayout instead. INVISIBLE rather than GONE keeps each panel's space in the
        // layout.
        if (currentIndex < user.level) {
            awardInfoLayout.setVisibility(View.VISIBLE);
            moreAwardLayout.setVisibility(View.INVISIBLE);
            // The background changes every five slots: 0–4, 5–9, 10–14 and 15–19 use award1 to
            // award4.
            if (currentIndex < 5) {
                awardBgImage.setImageResource(R.drawable.bg_award1_big);
            } else if (currentIndex >= 5 && currentIndex < 10) {
                awardBgImage.setImageResource(R.drawable.bg_award2_big);
            } else if (currentIndex >= 10 && currentIndex < 15) {
                awardBgImage.setImageResource(R.drawable.bg_award3_big);
            } else {
                awardBgImage.setImageResource(R.drawable.bg_award4_big);
            }
            awardText.setText(buildLevelUpMessage(currentIndex + 1));
            // The date is taken by index, so it belongs to level i+1 only if the sorted list
            // starts at level 1 without gaps. A missing list, or one too short for the index,
            // leaves it blank.
            if (levels != null && (currentIndex < levels.size())) {
                awardTimeText.setText(levels.get(currentIndex).date);
            } else {
                awardTimeText.setText("");
            }
        } else {
            awardInfoLayout.setVisibility(View.INVISIBLE);
            moreAwardLayout.setVisibility(View.VISIBLE);
        }

        // Shows names[i+1], clamped to the last entry when i+1 runs past the array. With a
        // 20-entry array, slots 18 and 19 both use names[19].
        String[] names = getResources().getStringArray(R.array.level_names);
        if ((currentIndex + 1) < names.length) {
            awardNameText.setText("LV." + (currentIndex + 1) + names[currentIndex + 1]);
        } else {
            awardNameText.setText("LV." + (currentIndex + 1) + names[names.length - 1]);
        }
    }

    /**
     * Attaches GalleryLayoutManager with the scale transformer, sets the adapter, and wires both
     * arrows to onClick. This runs only after levels load, so the arrows have no listener before
     * then.
     */
    public final void setupGallery() {
        galleryLayoutManager = new GalleryLayoutManager(RecyclerView.HORIZONTAL);
        galleryLayoutManager.attach(awardList);
        galleryLayoutManager.setItemTransformer(new ScaleTransformer());
        AwardAdapter adapter = new AwardAdapter();
        awardList.setAdapter(adapter);
        nextButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
    }

    public final void loadLevels() {
        showProgressView();
        ApiService service = NetworkClient.getRetrofit().create(ApiService.class);
        Call<ResponseBody> call = service.queryLevels(NetworkClient.buildCommonParams());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressView();
                // The response can arrive after the screen is gone. The progress view is still
                // hidden, but nothing else touches the views.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (response.body() != null) {
                    try {
                        String json = response.body().string();
                        Log.i("text level", json);
                        ApiResult ar = JsonParser.parseObject(json, ApiResult.class);
                        // Status code 0 is success. A null result, a null list or bad JSON throws
                        // inside the try and lands on the error view like any other failure.
                        if (ar.status.code == 0) {
                            levels = ar.levels;
                            // Sorts ascending by level using subtraction, so slot i lines up with
                            // the i-th lowest level.
                            Collections.sort(levels, new Comparator<UserLevel>() {
                                @Override
                                public int compare(UserLevel userLevel, UserLevel t1) {
                                    return userLevel.level - t1.level;
                                }
                            });
                            // The panel is filled for currentIndex before the gallery and its
                            // adapter are attached.
                            updateAwardView();
                            setupGallery();
                        } else {
                            showErrorView();
                        }
                    } catch (Exception e) {
                        showErrorView();
                    }
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressView();
                showErrorView();
            }
        });

    }

    public class AwardViewHolder extends RecyclerView.ViewHolder {
        public ImageView grayAwardImage, awardBgImage;
        public TextView awardText, awardTimeText;
        public ConstraintLayout awardInfoLayout;

        public AwardViewHolder(@NonNull View itemView) {
            super(itemView);
            grayAwardImage = itemView.findViewById(R.id.iv_gray_award);
            awardBgImage = itemView.findViewById(R.id.iv_bg_award);
            awardText = itemView.findViewById(R.id.tv_award);
            awardTimeText = itemView.findViewById(R.id.tv_award_time);
            awardInfoLayout = itemView.findViewById(R.id.cl_award_info);
        }
    }

    public class AwardAdapter extends RecyclerView.Adapter<AwardViewHolder> {

        @NonNull
        @Override
        public AwardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_level_award, parent, false);
            return new AwardViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Fixed at 20 to match the "/20" counter and the 0–19 range of currentIndex, whatever
            // number of levels the server returned.
            return 20;
        }

        @Override
        public void onBindViewHolder(@NonNull AwardViewHolder holder, int position) {
            User user = UserMgr.getIns().getUser();
            // Same earned rule as updateAwardView: earned slots show the message and date, and
            // locked ones only the gray image.
            if (position < user.level) {
                holder.awardInfoLayout.setVisibility(View.VISIBLE);
                holder.grayAwardImage.setVisibility(View.GONE);
                SpannableStringBuilder ssb = buildLevelUpMessage(position + 1);
                holder.awardText.setText(ssb);
                if (levels != null && (position < levels.size())) {
                    holder.awardTimeText.setText(levels.get(position).date);
                } else {
                    holder.awardTimeText.setText("");
                }
            } else {
                holder.awardInfoLayout.setVisibility(View.GONE);
                holder.grayAwardImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Arrow taps step currentIndex by one within 0 to 19; a tap at either end is ignored.
        if (id == R.id.iv_last) {
            if (currentIndex > 0) {
                currentIndex--;
                updateAwardView();
            }
        } else if (id == R.id.iv_next) {
            if (currentIndex < 19) {
                currentIndex++;
                updateAwardView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_award);
        awardList = findViewById(R.id.rv_award);
        nextButton = findViewById(R.id.iv_next);
        lastButton = findViewById(R.id.iv_last);
        awardIndexText = findViewById(R.id.tv_award_index);
        awardBgImage = findViewById(R.id.iv_bg_award);
        awardText = findViewById(R.id.tv_award);
        awardNameText = findViewById(R.id.tv_award_name);
        moreAwardLayout = findViewById(R.id.cl_more_award);
        awardTimeText = findViewById(R.id.tv_award_time);
        awardInfoLayout = findViewById(R.id.cl_award_info);
        // The sound plays on every creation, before any data loads.
        AudioPlayer.getInstance().playRaw(R.raw.wodejiangzhuang);

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_share_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareAppInvite(MyAwardActivity.this);
            }
        });
        // Loading starts here; the gallery and arrows are set up only once it succeeds.
        loadLevels();
    }
}
