/*
 * Presents a multiplication question whose answer is picked from a grid of eight numbers, and
 * reports each pick through OptionClickListener. newQuestion draws the factors, builds the options
 * with generateOptions and refreshes the grid. OptionAdapter reads the shared options field, so
 * replacing that list and notifying is enough to redraw the grid. A correct pick only notifies the
 * listener and leaves the question in place; a wrong pick notifies and then draws a fresh
 * question.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class VerifyView extends LinearLayout {
    public TextView tvQuestion;
    public GridView gvOptions;
    public TextView tvTitle;

    public OptionAdapter adapter;
    public List<Integer> options;
    public int factorA;
    public int factorB;
    public int answer;

    public OptionClickListener optionClickedListener;

    public VerifyView(Context context) {
        super(context);
        initView();
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_parent_verify,
                this);
        tvQuestion = findViewById(R.id.tv_ques);
        gvOptions = findViewById(R.id.gv_options);
        tvTitle = findViewById(R.id.tv_title);
        newQuestion();
    }

    public void newQuestion() {
        // nextInt(6) yields 0..5, so each factor is 4..9 and the answer lies between 16 and 81,
        // always inside the 10..99 range that generateOptions draws from.
        factorA = new Random().nextInt(6) + 4;
        factorB = new Random().nextInt(6) + 4;
        answer = factorA * factorB;

        // Seven distractors plus the answer give the grid eight options.
        options = generateOptions(answer, 7);
        // The adapter is created only once; later questions reuse it and rely on it reading the
        // new options list.
        if (null == adapter) {
            adapter = new OptionAdapter();
            gvOptions.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        tvQuestion.setText(String.format(
                getContext().getResources().getString(R.string.verify_ques),
                factorA, factorB));

        // 选错后换一道新题
        gvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                if (null != optionClickedListener) {
                    // options.get(i) is an Integer and answer is an int, so == unboxes and
                    // compares values. The listener is told before any new question is drawn,
                    // while the answered question is still on screen.
                    optionClickedListener.onAnswered(options.get(i) == answer);
                }

                if (options.get(i) != answer) {
                    newQuestion();
                }
            }
        });
    }

    public OptionClickListener getOnOptionClickedListener() {
        return optionClickedListener;
    }

    public void setOnOptionClickedListener(OptionClickListener clickListener) {
        optionClickedListener = clickListener;
    }

    /**
     * 根据答案，生成若干干扰答案，加上答案后全部打乱，供家长选择
     *
     * @param ans      答案
     * @param optCount 要生成的干扰答案个数
     * @return 打乱后的选项
     */
    public final List<Integer> generateOptions(int ans, int optCount) {
        // Candidates are every two-digit number except the answer, 89 in all, so optCount must not
        // exceed 89 or nextInt on the emptied list throws.
        List<Integer> optionList = new LinkedList();
        for (int i = 10; i <= 99; i++) {
            if (i != ans) {
                optionList.add(i);
            }
        }

        List<Integer> generatedOptions = new ArrayList();
        for (int i = 0; i < optCount; i++) {
            int idx = new Random().nextInt(optionList.size());
            // Removing each picked candidate keeps the distractors distinct from each other and
            // from the answer.
            generatedOptions.add(optionList.remove(idx));
        }
        generatedOptions.add(ans);
        // Shuffling after appending places the answer in a random cell instead of always the last.
        Collections.shuffle(generatedOptions);
        return generatedOptions;
    }

    public void setTitle(int title) {
        tvTitle.setText(title);
    }

    public class OptionAdapter extends BaseAdapter {

        public OptionAdapter() {
        }

        @Override
        public int getCount() {
            // Sized from the current options field, which newQuestion replaces before notifying.
            return options.size();
        }

        @Override
        public Object getItem(int i) {
            // Clicks index options by position directly, so item objects and ids are not used.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The root of item_option must be a TextView for this cast; each call inflates a new
            // one.
            TextView textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_option, viewGroup, false);
            textView.setText("" + options.get(i));
            return textView;
        }
    }

    public interface OptionClickListener {
        void onAnswered(boolean correct);
    }
}
