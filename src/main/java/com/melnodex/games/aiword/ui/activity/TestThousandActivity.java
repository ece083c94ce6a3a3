/*
 * Pages through the first TEST_COUNT characters of HanziRepository.hanziList, PAGE_SIZE at a time,
 * toggling tapped characters in result.known. The grid adapter reads result.page on every call, so
 * changing the page and calling notifyDataSetChanged is all it takes to redraw the grid. result is
 * also the saved state: onPause writes it to Prefs unless a submit has succeeded, and onCreate
 * restores it. submit is guarded by submitting against double sends; on success it clears the
 * saved test, then opens the result screen and passes for_main on.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.TestHanziResult;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.util.List;

import app.hanzi.HanziRepository;
import app.util.AudioPlayer;
import app.util.Prefs;
import app.util.ToastUtil;

/**
 * The thousand-character placement test: the most common characters, a page at a time; the child
 * taps the ones they know. Finishing sends the known characters to the server (UserMgr.updateWord
 * with istest) and shows the result. An unfinished test is saved and goes on where it stopped.
 */
public class TestThousandActivity extends BaseActivity {
    public static final int TEST_COUNT = 1000;
    public static final int PAGE_SIZE = 20;

    private TestHanziResult result;
    private List<Hanzi> words;
    private GridView grid;
    private ProgressBar progress;
    private TextView progressText;
    private boolean submitting;
    private boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_thousand);
        // Takes at most 1000 words; a shorter list is used whole.
        words = HanziRepository.hanziList.subList(0, Math.min(TEST_COUNT, HanziRepository.hanziList.size()));
        // A saved result brings back both the page and the known set, so the test goes on at the
        // page where it stopped.
        result = Prefs.getTestHanziResult();
        if (result == null) {
            result = new TestHanziResult();
        } else {
            ToastUtil.showShortToast(R.string.has_test_hanzi_result);
        }
        grid = findViewById(R.id.gv_hanzi);
        progress = findViewById(R.id.progress);
        progressText = findViewById(R.id.tv_progress);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Grid position maps to a word by page offset, so on page 2, position 5 is word 45.
            // Because zi is an Integer, remove looks for the element itself, and it returns false
            // when zi was absent, which makes this a toggle.
            Integer zi = words.get(result.page * PAGE_SIZE + position).id;
            if (!result.known.remove(zi))
                result.known.add(zi);
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.iv_next_zi).setOnClickListener(v -> {
            // With 1000 words, pages run from 0 to 49; on page 49, 50 * 20 = 1000 is not below
            // 1000, so the next tap submits.
            if ((result.page + 1) * PAGE_SIZE < words.size()) {
                result.page++;
                showPage();
            } else {
                submit();
            }
        });
        // Finishing early submits only the characters marked so far.
        findViewById(R.id.fl_finish_test).setOnClickListener(v -> submit());
        showPage();
        AudioPlayer.getInstance().playRaw(R.raw.cezi);
    }

    private void showPage() {
        // Rounds up, so 1000 words give 50 pages and 1001 give 51.
        int pages = (words.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        progress.setMax(pages);
        // result.page counts from 0, while the bar and the label count from 1.
        progress.setProgress(result.page + 1);
        progressText.setText((result.page + 1) + "/" + pages);
        adapter.notifyDataSetChanged();
    }

    private void submit() {
        // Stops a second tap from sending again while a request is pending; failure resets it so
        // the child can retry.
        if (submitting) return;
        submitting = true;
        showProgressView();
        UserMgr.getIns().updateWord(result.known, true, new UserMgr.OnActionListener() {
            @Override
            public void onActionSuccess(ApiResult apiResult) {
                // Stops the onPause that runs as this screen closes from saving the test again
                // after it has been cleared.
                finished = true;
                Prefs.saveTestHanziResult(null);
                Intent intent = new Intent(activity, TestThousandResultActivity.class);
                // The default here is false, while the result screen defaults to true when it
                // reads the same extra.
                intent.putExtra("for_main", getIntent().getBooleanExtra("for_main", false));
                startActivity(intent);
                finish();
            }

            @Override
            public void onActionFailed() {
                submitting = false;
                hideProgressView();
                ToastUtil.showShortToast("提交失败，请重试");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!finished)
            Prefs.saveTestHanziResult(result);
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // On the last page only the rest is shown (990 words on page 49 give 10). The max(0,
            // ...) turns a page past the end into an empty grid instead of a negative count.
            return Math.max(0, Math.min(PAGE_SIZE, words.size() - result.page * PAGE_SIZE));
        }

        @Override
        public Object getItem(int position) {
            // Uses the same page offset as the click handler, so the word tapped is the word
            // drawn.
            return words.get(result.page * PAGE_SIZE + position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_test_hanzi, parent, false);
            Hanzi hanzi = (Hanzi) getItem(position);
            TextView text = view.findViewById(R.id.tv_hanzi);
            text.setText(hanzi.zi);
            text.setBackgroundResource(result.known.contains(hanzi.id) ? R.drawable.bg_test_hanzi_known
                    : R.drawable.bg_test_hanzi_normal);
            return view;
        }
    };
}
