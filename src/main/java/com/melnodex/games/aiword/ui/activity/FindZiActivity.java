/*
 * Runs a four-choice listening quiz: for each character id in ziIds it plays that character's
 * audio, shows it among three shuffled distractors, and records which ones the user picks
 * correctly. onCreate fills ziIds from either the review index or the current picture book's
 * unknown list and shows the first question; showCurrentZi builds each round and wires the option
 * clicks; the next and ok buttons, or the delayed handler after an unanswered skip, advance index
 * until submitResults runs. Fields index, answered, currentHanzi and correctHanzis are shared
 * state that each round resets or extends in that order.
 */
package com.melnodex.games.aiword.ui.activity;

import app.net2.Hosts;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import org.greenrobot.eventbus.EventBus;
import app.ui2.CountdownDialog;
import app.model.BookPair;
import app.hanzi.HanziRepository;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.TestHanzi;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.AudioPlayer;
import app.util.PictureBookHolder;
import app.util.Prefs;
import app.util.ShareHelper;

/**
 * The activity is its own click listener for the next, ok and play-audio buttons; the four option
 * views get per-round anonymous listeners instead.
 */
public class FindZiActivity extends ToolbarActivity implements View.OnClickListener {

    public TextView indexText;
    public ImageView hintImage;
    public TextView hintText;
    public View optionView1, optionView2, optionView3, optionView4;
    public ImageView nextButton, okButton;
    public ImageView playAudioButton;
    public List<View> optionViews = new ArrayList<>();
    public Handler delayHandler;
    /**
     * Position in ziIds of the question on screen; every method that reads ziIds.get(index) relies
     * on it staying below ziIds.size().
     */
    public int index = 0;
    /**
     * Grows by one entry per correctly answered round, because all option listeners are removed
     * after the first click, so a round can add at most once.
     */
    public List<Hanzi> correctHanzis = new ArrayList<>();
    public Hanzi currentHanzi;
    /**
     * Set once the user has picked an option or skipped; the next and ok buttons use it to decide
     * between advancing and revealing the answer.
     */
    public boolean answered = false;
    public boolean reviewMode = false;
    public List<Integer> ziIds = new ArrayList<>();

    public FindZiActivity() {
        super();
        // Built on the main looper so delayed messages run on the UI thread and can touch views
        // directly.
        this.delayHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Messages can arrive after the screen closes, so they are ignored once the
                // activity is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {

                    // 100 plays the spoken hint; any other message moves on after a wrong answer
                    if (msg.what == 100) {
                        playHintAudio();
                        return;
                    }

                    // Message 0, sent by showWrongAnswer, advances to the next question, or
                    // submits when the last one was skipped.
                    if (index < ziIds.size() - 1) {
                        index++;
                        showCurrentZi();
                    } else {
                        submitResults();
                    }
                }
            }
        };
    }

    /**
     * Ends the quiz in one of two ways: review mode hands a per-character result list to
     * TestZiResultActivity, while book mode reports correct ids to the server and then opens
     * BookProgressResultActivity at step 3.
     */
    public final void submitResults() {
        if (reviewMode) {

            List<Integer> correctIds = new ArrayList<>();
            for (int i = 0; i < correctHanzis.size(); i++) {
                correctIds.add(correctHanzis.get(i).id);
            }
            List<TestHanzi> res = new ArrayList<>();
            // One TestHanzi per quiz id, in quiz order; test is set to 1 only when the id appears
            // among the correct answers, e.g. ziIds [5, 8, 9] with correct [8] marks only the
            // entry for 8.
            for (int id : ziIds) {
                TestHanzi hanzi = new TestHanzi();
                Hanzi found = HanziRepository.getHanziById(id);
                hanzi.id = found.id;
                hanzi.word = found.zi;
                res.add(hanzi);
                for (int cId : correctIds) {
                    if (cId == id) {
                        hanzi.test = 1;
                        break;
                    }
                }
            }

            Intent finishIntent = new Intent(this, TestZiResultActivity.class);
            finishIntent.putExtra("test_zi_json", JSON.toJSONString(res));
            finishIntent.putExtra("for_test_write", false);
            startActivity(finishIntent);
            finish();
        } else {
            // The progress view stays up until the server call returns; on failure it is hidden
            // and the activity stays open so the user can press ok again.
            showProgressView();
            if (correctHanzis.size() > 0) {
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < correctHanzis.size(); i++) {
                    ids.add(correctHanzis.get(i).id);
                }
                UserMgr.getIns().updateWord(ids, false, new UserMgr.OnActionListener() {
                    @Override
                    public void onActionSuccess(ApiResult res) {
                        // The FIND progress event for the current picture book is posted only
                        // after the update succeeds, and the list of newly learned ids travels to
                        // the result screen as JSON under "new".
                        EventBus.getDefault().post(new BookPair(BookProgress.FIND, PictureBookHolder.getPictureBook()));
                        Intent intent = new Intent(FindZiActivity.this, BookProgressResultActivity.class);
                        intent.putExtra("step", 3);
                        intent.putExtra("new", JSON.toJSONString(ids));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onActionFailed() {
                        hideProgressView();
                    }
                });
            } else {
                // With no correct answers there is nothing to upload, so the event is posted and
                // the result screen opens at once without the "new" extra.
                EventBus.getDefault().post(new BookPair(BookProgress.FIND, PictureBookHolder.getPictureBook()));
                Intent intent = new Intent(FindZiActivity.this, BookProgressResultActivity.class);
                intent.putExtra("step", 3);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Sets up one round: loads the target character, starts its audio, picks three distractors,
     * shuffles the four choices into the option views and attaches click handlers that grade the
     * pick.
     */
    public final void showCurrentZi() {

        // Guards against being called with an empty list or after the last question.
        if (index >= ziIds.size()) {
            return;
        }

        answered = false;

        int ziId = ziIds.get(index);
        currentHanzi = HanziRepository.getHanziById(ziId);

        // The target goes in first and is shuffled together with the distractors later, so its
        // slot differs from round to round.
        List<Hanzi> shows = new ArrayList<>();
        shows.add(currentHanzi);

        indexText.setText((index + 1) + "/" + ziIds.size());

        playCurrentAudio();

        // The distractor pool starts with the repository's default ids, leaving out the target
        // itself so it can never appear twice.
        List<Hanzi> allHanzis = new ArrayList<>();
        int[] ids = HanziRepository.getDefaultIds();
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            if (id != ziId) {
                allHanzis.add(HanziRepository.getHanziById(id));
            }
        }
        hintText.setText(R.string.click_audio_zi);
        hintImage.setImageResource(R.drawable.find_waiting);

        // characters the user already knows are added as extra distractors
        List<Integer> knowIds = new ArrayList<>();
        if (UserMgr.getIns().getUser() != null) {
            knowIds = UserMgr.getIns().getUser().know;
        }
        for (int j = 0; j < knowIds.size(); j++) {
            if (knowIds.get(j) != ziId) {
                Hanzi hanzi = HanziRepository.getHanziById(knowIds.get(j));
                // containsId keeps a known character that is already in the default pool from
                // being added a second time, so the three distractors are different characters.
                if (hanzi != null && !containsId(allHanzis, hanzi.id)) {
                    allHanzis.add(hanzi);
                }
            }
        }

        Collections.shuffle(allHanzis);
        // After shuffling, the first three pool entries become the distractors, giving exactly
        // four choices to match the four option views.
        for (int i = 0; i < 3; i++) {
            shows.add(allHanzis.get(i));
        }
        Collections.shuffle(shows);

        // On the last question the next button is replaced by ok, which submits instead of
        // advancing.
        if (index == ziIds.size() - 1) {
            nextButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < optionViews.size(); i++) {
            View view = optionViews.get(i);
            final Hanzi option = shows.get(i);
            TextView optionText = view.findViewById(R.id.tv_big_zi);
            optionText.setText(option.zi);
            final ImageView resultView = view.findViewById(R.id.iv_find_result);
            resultView.setVisibility(View.INVISIBLE);
            // The option's Hanzi is stored as the view tag so the grading loop can find which view
            // holds the correct answer.
            view.setTag(option);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answered = true;
                    // Correctness is decided by id, not by object identity, since each Hanzi is
                    // loaded again from the repository.
                    if (option.id == currentHanzi.id) {
                        resultView.setImageResource(R.drawable.find_zi_right);
                        correctHanzis.add(option);
                        hintText.setText(R.string.find_right);
                        hintImage.setImageResource(R.drawable.find_right);
                        AudioPlayer.getInstance().playRaw(R.raw.find_right);
                    } else {
                        resultView.setImageResource(R.drawable.find_zi_wrong);
                        hintText.setText(R.string.find_wrong);
                        hintImage.setImageResource(R.drawable.find_wrong);
                        AudioPlayer.getInstance().playRaw(R.raw.find_wrong);
                    }

                    // After any pick, every option stops accepting clicks and the correct one is
                    // always marked, so a wrong pick still shows the right answer.
                    for (int m = 0; m < optionViews.size(); m++) {
                        final View mView = optionViews.get(m);
                        mView.setOnClickListener(null);
                        Hanzi mHanzi = (Hanzi) mView.getTag();
                        if (mHanzi.id == currentHanzi.id) {
                            ImageView iv = mView.findViewById(R.id.iv_find_result);
                            iv.setImageResource(R.drawable.find_zi_right);
                            iv.setVisibility(View.VISIBLE);
                        }
                    }

                    resultView.setVisibility(View.VISIBLE);
                    // The next or ok button is shown and bounced to prompt the user onward;
                    // neither advances by itself.
                    if (index < ziIds.size() - 1) {
                        nextButton.setVisibility(View.VISIBLE);
                        ShareHelper.bounceView(nextButton);
                    } else {
                        okButton.setVisibility(View.VISIBLE);
                        ShareHelper.bounceView(okButton);
                    }
                }
            });

        }

    }

    /**
     * Linear scan by id that skips null entries in the list.
     */
    private static boolean containsId(List<Hanzi> hanzis, int id) {
        for (Hanzi h : hanzis) {
            if (h != null && h.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the audio address as base + "character/v1/find/" + id + ".m4a", e.g. id 42 gives base
     * + "character/v1/find/42.m4a"; the base is the user's baseUrl or a resolved online host in
     * review mode, and the picture book's baseUrl otherwise.
     */
    public final void playCurrentAudio() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        int ziId = ziIds.get(index);
        if (reviewMode) {
            if (UserMgr.getIns().getUser() != null) {
                String zipUrl = UserMgr.getIns().getUser().baseUrl + "character/v1/find/" + ziId + ".m4a";
                AudioPlayer.getInstance().play(zipUrl);
            } else {
                String onlineBaseUrl = Hosts.resolve("https://cdn.audio.example/chineseAI/");
                String zipUrl = onlineBaseUrl + "character/v1/find/" + ziId + ".m4a";
                AudioPlayer.getInstance().play(zipUrl);
            }
        } else {
            String zipUrl = PictureBookHolder.getPictureBook().baseUrl + "character/v1/find/" + ziId + ".m4a";
            AudioPlayer.getInstance().play(zipUrl);
        }
    }

    /**
     * Plays the short bundled hint clip and, once it completes, replays the current character's
     * audio.
     */
    public final void playHintAudio() {
        AudioPlayer.getInstance().playRaw(R.raw.click_hint_zi, new AudioPlayer.PlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                playCurrentAudio();
            }

            @Override
            public void onError(Exception err) {

            }
        });
    }

    /**
     * Used when next or ok is pressed before answering: the round counts as answered but not
     * correct, the right option is revealed, and message 0 is queued to advance after 2.5 seconds.
     */
    public final void showWrongAnswer() {
        answered = true;
        for (int m = 0; m < optionViews.size(); m++) {
            final View mView = optionViews.get(m);
            mView.setOnClickListener(null);
            Hanzi mHanzi = (Hanzi) mView.getTag();
            if (mHanzi.id == currentHanzi.id) {
                ImageView iv = mView.findViewById(R.id.iv_find_result);
                iv.setImageResource(R.drawable.find_zi_right);
                iv.setVisibility(View.VISIBLE);
            }
        }

        hintText.setText(R.string.find_wrong);
        hintImage.setImageResource(R.drawable.find_wrong);
        delayHandler.sendEmptyMessageDelayed(0, 2500);
        AudioPlayer.getInstance().playRaw(R.raw.find_wrong);
    }

    /**
     * The dialog cannot be cancelled, so its ok button is the only way out and it closes the
     * activity.
     */
    public final void showAllKnownDialog() {
        new CountdownDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.all_know)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create().show();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_next_zi) {
            // Answering first is required; pressing next early reveals the answer and lets the
            // delayed message move on instead.
            if (answered) {
                if (index < ziIds.size() - 1) {
                    index++;
                    showCurrentZi();
                }
                // Clears any pending skip or hint message so it cannot advance a second time or
                // replay audio over the new round.
                delayHandler.removeCallbacksAndMessages(null);
                // In review mode each completed step moves the stored find position forward by
                // one, so the next review session starts further along.
                if (reviewMode) {
                    HanziRepository.setFindIndex(HanziRepository.reviewIndex.findIndex + 1);
                }
            } else {
                showWrongAnswer();
            }
            ShareHelper.cancelAnimation(nextButton);
        } else if (viewId == R.id.iv_find_zi_ok) {
            if (answered) {
                // Only the pending advance message is removed here, so a skip already in flight
                // cannot call submitResults a second time.
                delayHandler.removeMessages(0);
                submitResults();
                if (reviewMode) {
                    HanziRepository.setFindIndex(HanziRepository.reviewIndex.findIndex + 1);
                }
            } else {
                showWrongAnswer();
            }
        } else if (viewId == R.id.iv_play_audio) {
            // Replays the current character's audio using the same address rules as
            // playCurrentAudio, but with a bounds check on index.
            if (index < ziIds.size()) {
                int ziId = ziIds.get(index);
                if (reviewMode) {
                    if (UserMgr.getIns().getUser() != null) {
                        String zipUrl = UserMgr.getIns().getUser().baseUrl + "character/v1/find/" + ziId + ".m4a";
                        AudioPlayer.getInstance().play(zipUrl);
                    } else {
                        String onlineBaseUrl = Hosts.resolve("https://cdn.audio.example/chineseAI/");
                        String zipUrl = onlineBaseUrl + "character/v1/find/" + ziId + ".m4a";
                        AudioPlayer.getInstance().play(zipUrl);
                    }
                } else {
                    String zipUrl = PictureBookHolder.getPictureBook().baseUrl + "character/v1/find/" + ziId + ".m4a";
                    AudioPlayer.getInstance().play(zipUrl);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_zi);

        // The "for_review" extra selects between review mode and picture-book mode for the whole
        // session.
        reviewMode = getIntent().getBooleanExtra("for_review", false);
        if (reviewMode) {
            setTitle(R.string.test);
        } else {
            setTitle(R.string.book_progress_find_zi);
        }
        indexText = findViewById(R.id.tv_zi_index);
        hintImage = findViewById(R.id.iv_hint);
        hintText = findViewById(R.id.tv_hint);
        optionView1 = findViewById(R.id.view_zi1);
        optionView2 = findViewById(R.id.view_zi2);
        optionView3 = findViewById(R.id.view_zi3);
        optionView4 = findViewById(R.id.view_zi4);
        nextButton = findViewById(R.id.iv_next_zi);
        okButton = findViewById(R.id.iv_find_zi_ok);
        playAudioButton = findViewById(R.id.iv_play_audio);

        optionViews.add(optionView1);
        optionViews.add(optionView2);
        optionViews.add(optionView3);
        optionViews.add(optionView4);

        // ok stays hidden until showCurrentZi reaches the last question or the last round is
        // answered.
        okButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        playAudioButton.setOnClickListener(this);

        if (reviewMode) {
            List<Integer> knowIds = new ArrayList<>();
            if (UserMgr.getIns().getUser() != null) {
                for (Integer id : UserMgr.getIns().getUser().know) {
                    knowIds.add(id);
                }
            }
            // Review questions are built from a copy of the user's known ids and the stored find
            // position; with no user the known list is empty.
            ziIds = HanziRepository.buildReviewIds(knowIds, HanziRepository.reviewIndex.findIndex, false);
            showCurrentZi();
            AudioPlayer.getInstance().playRaw(R.raw.ceshi);
            // Message 100 plays the spoken hint 1.5 seconds later, after the opening sound has had
            // time to play.
            delayHandler.sendEmptyMessageDelayed(100, 1500);
        } else {
            // When the book has no unknown characters, ziIds stays empty and no round is shown;
            // only the dialog and the progress event appear.
            if (PictureBookHolder.getPictureBook().getUnknownCount() <= 0) {
                showAllKnownDialog();
                EventBus.getDefault().post(new BookPair(BookProgress.FIND, PictureBookHolder.getPictureBook()));
            } else {
                ziIds = PictureBookHolder.getPictureBook().unknow;
                showCurrentZi();
                // the long introduction is played only the first time
                if (Prefs.isHintFindZi()) {
                    playHintAudio();
                } else {
                    // The flag is written before the intro plays, so later sessions take the
                    // playHintAudio branch.
                    Prefs.markHintFindZi();
                    AudioPlayer.getInstance().playRaw(R.raw.find_zi, new AudioPlayer.PlayerListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                        }

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playCurrentAudio();
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delayHandler != null) {
            // Drops queued skip and hint messages so none run after the activity is gone.
            delayHandler.removeCallbacksAndMessages(null);
        }
    }
}
