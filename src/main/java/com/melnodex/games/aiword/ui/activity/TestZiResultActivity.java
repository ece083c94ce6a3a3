/*
 * Shows the result of a write or find hanzi test. The tested characters arrive as JSON in the
 * intent and are drawn in a four-column grid marked right or wrong; the share answered correctly
 * decides how many of three stars appear. The for_test_write extra picks the title image and which
 * test the retry button starts again. Retry opens that test and closes this screen, share sends an
 * app invite, and back closes it.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.TestHanzi;

import java.util.ArrayList;
import java.util.List;

import app.util.JsonParser;
import app.util.ScreenUtils;
import app.util.ShareHelper;

public class TestZiResultActivity extends BaseActivity {
    public static int index;

    private ImageView titleImage;

    private ImageView starImage1;

    private ImageView starImage2;

    private ImageView starImage3;

    private RecyclerView resultList;

    private LinearLayout retryLayout;

    private LinearLayout shareLayout;

    /**
     * Stays an empty list when the JSON extra is missing or empty, so the stars and the grid then
     * show nothing.
     */
    private List<TestHanzi> hanziList = new ArrayList<>();

    private boolean isWriteTest = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_zi_result);

        final String json = getIntent().getStringExtra("test_zi_json");
        if(!TextUtils.isEmpty(json)) {
            hanziList = JsonParser.parseArray(json, TestHanzi.class);
        }

        // Defaults to the writing test when the extra is absent.
        isWriteTest = getIntent().getBooleanExtra("for_test_write", true);

        titleImage = findViewById(R.id.iv_title);
        starImage1 = findViewById(R.id.iv_test_star1);
        starImage2 = findViewById(R.id.iv_test_star2);
        starImage3 = findViewById(R.id.iv_test_star3);
        resultList = findViewById(R.id.rv_test_result);
        retryLayout = findViewById(R.id.ll_retry);
        shareLayout = findViewById(R.id.ll_share);

        if(isWriteTest) {
            titleImage.setImageResource(R.drawable.write_zi_result);
        }else{
            titleImage.setImageResource(R.drawable.find_zi_result);
        }

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestZiResultActivity.this.finish();
            }
        });

        // Stars are shown from the first: with a count of 2 the first two are visible and the
        // third is GONE, taking no space.
        final int starCount = getStarCount();

        List<ImageView> starList = new ArrayList<>();
        starList.add(starImage1);
        starList.add(starImage2);
        starList.add(starImage3);

        for(int i = 0; i < starList.size(); i++){
            ImageView star = starList.get(i);
            star.setVisibility(i < starCount ? View.VISIBLE : View.GONE);
        }

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isWriteTest){
                    // Tablets get HanziWrite2Activity and other devices get HanziWriteActivity.
                    Intent intent = new Intent(activity, ScreenUtils.isPad(activity) ? HanziWrite2Activity.class :
                            HanziWriteActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(activity, FindZiActivity.class);
                    // Opens the find test in review mode.
                    intent.putExtra("for_review", true);
                    startActivity(intent);
                }

                // Finishing here means that going back from the new test does not return to this
                // old result.
                TestZiResultActivity.this.finish();
            }
        });

        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareAppInvite(TestZiResultActivity.this);
            }
        });

        setupResultList();
    }

    /**
     * Counts the items whose test is 1 and maps the share answered correctly to stars. None
     * correct gives 0, below 60% gives 1, 60% up to 80% gives 2, and 80% or more gives 3. For
     * example, 7 of 10 is 0.7, which gives 2 stars.
     */
    private int getStarCount(){
        int correctCount = 0;
        for(int i = 0; i < hanziList.size(); i++){
            if(hanziList.get(i).test == 1){
                correctCount++;
            }
        }
        // Also covers an empty list, so the division below never has a zero size.
        if(correctCount == 0){
            return 0;
        }
        double p = (float)correctCount / hanziList.size();
        if(p < 0.6){
            return 1;
        }
        if(p >= 0.6 && p < 0.8){
            return 2;
        }

        return 3;
    }

    private void setupResultList(){
        // Four columns; GridSpacingDecoration relies on this width when it works out which row an
        // item is in.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        resultList.setLayoutManager(layoutManager);

        ResultAdapter adapter = new ResultAdapter(this, hanziList);
        resultList.setAdapter(adapter);

        GridSpacingDecoration decoration = new GridSpacingDecoration();
        resultList.addItemDecoration(decoration);
    }

    private class GridSpacingDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Positions 0 to 7, the first two rows of four, get an 8dp gap below them; later rows
            // get none.
            if(position / 4 < 2){
                outRect.bottom = ScreenUtils.dpToPx(activity, 8.0F);
            }
            // 2dp on each side gives 4dp between neighbouring cells.
            outRect.left = ScreenUtils.dpToPx(activity, 2.0F);
            outRect.right = ScreenUtils.dpToPx(activity, 2.0F);
        }
    }

    private class ResultAdapter extends BaseRecyclerAdapter<TestHanzi>{

        public ResultAdapter(Context context, List<TestHanzi> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder<TestHanzi> onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TestZiResultActivity.this.activity).inflate(R.layout.item_test_zi_result, parent, false);
            return new ResultViewHolder(view);
        }
    }

    private class ResultViewHolder extends BaseViewHolder<TestHanzi> {
        private ImageView imageBg;

        private TextView textHanzi;

        private ImageView wrongMark;

        public ResultViewHolder(View itemView) {
            super(itemView);

            imageBg = (ImageView) findView(R.id.iv_bg);
            textHanzi = (TextView) findView(R.id.tv_zi);
            wrongMark = (ImageView) findView(R.id.iv_wrong);
        }

        /*
         * 列表项数据绑定。
         */
        @Override
        public void bind(TestHanzi data) {
            textHanzi.setText(data.word);
            // A test value of 0 marks the character wrong and any other value shows it as correct.
            // Each branch sets both views because holders are reused.
            if(data.test == 0){
                imageBg.setImageResource(R.drawable.bg_test_wrong);
                wrongMark.setVisibility(View.VISIBLE);
            }else {
                imageBg.setImageResource(R.drawable.bg_test_correct);
                wrongMark.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
