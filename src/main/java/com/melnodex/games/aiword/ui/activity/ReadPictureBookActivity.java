/*
 * Plays a picture book one sentence at a time: the sentence's page goes to a ViewPager, its
 * characters to a GridHanziView, and its audio to the shared AudioPlayer. A main-looper Handler
 * drives progress: when a sentence's audio ends, a delayed message either moves to the next
 * sentence (auto-play) or bounces the next/finish button (manual). onPause saves a queued step in
 * hasMessage/message and clears the queue, and onResume posts the saved step again one second
 * later. On the first sentence, until a preference is set, a finger guide over a character
 * replaces the sentence audio until it is dismissed. The finish button opens the question screen
 * or the result screen, depending on whether the book has questions.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.Ques;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.GridHanziView;
import com.melnodex.games.aiword.ui.view.GuideView;
import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;

import app.model.BookPair;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.util.AudioPlayer;
import app.util.PictureBookHolder;
import app.util.PreDownloader;
import app.util.Prefs;
import app.util.ScreenUtils;
import app.util.SentencePlayer;
import app.util.ShareHelper;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The four navigation buttons use this class as their click listener (registered in onCreate). The
 * anonymous callbacks reach fields and methods through the static helpers at the end of the class.
 */
public class ReadPictureBookActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handler code that replays the unknown-character hint; it differs from 0, 1 and 902 so the
     * single switch in handler can tell the four apart.
     */
    public static final int MSG_PLAY_HINT = 901;
    public ViewPager bookPager;
    public ImageView lastPageButton;
    public ImageView playOrPauseButton;
    public ImageView nextPageButton, finishButton;
    public GridHanziView hanziGrid;
    public PictureBook pictureBook;
    public TextView textView;
    /**
     * Index of the current sentence in pictureBook.sen, also used as the pager page. onClick and
     * advanceToNextSentence keep it between 0 and size - 1.
     */
    public int sentenceIndex = 0;
    public PictureBookPagerAdapter pageAdapter;
    /**
     * Set in onPause before super.onPause; onResume restarts the grid's auto-scroll only when
     * audio was playing at that moment.
     */
    public boolean playingBeforePause = false;
    public TextView titleView;
    public TextView titleOverlay;

    public GuideView guideView;
    public FrameLayout guideContainer;
    public View autoPlayLayout;
    public SwitchButton autoPlaySwitch;
    /**
     * Starts true, but onCreate replaces it with the saved preference before any sentence plays.
     */
    public boolean autoPlay = true;
    private static final int MSG_UPDATE = 0;
    private static final int MSG_GUESS = 1;
    /**
     * A step that came due while the activity was not resumed. The audio completion callbacks and
     * onPause set it, and onResume consumes it once.
     */
    public boolean hasMessage = false;
    public int message = MSG_UPDATE;
    /**
     * True only after showFingerGuide has laid out the finger; while true, a character tap
     * dismisses the guide instead of just playing the character.
     */
    public boolean fingerHintShown = false;
    public static final int MSG_GUIDE_DONE = 902;
    /**
     * Runs on the main looper, so every step touches views on the UI thread. Code all over the
     * class calls removeCallbacksAndMessages(null), which cancels every kind of pending step at
     * once, hint replays and guide dismissal included.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A delayed message can still arrive after finish(), so it is dropped here.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE:
                    advanceToNextSentence();
                    break;
                case MSG_GUESS:
                    showNextHint();
                    break;
                case MSG_PLAY_HINT:
                    playUnknowHint();
                    break;
                case MSG_GUIDE_DONE:
                    dismissGuide();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancels any bounce and puts the scale back to 1, so a bounce stopped midway does not leave a
     * button enlarged.
     */
    public final void resetButtonAnimations() {
        ShareHelper.cancelAnimation(nextPageButton);
        ShareHelper.cancelAnimation(finishButton);
        nextPageButton.setScaleX(1);
        nextPageButton.setScaleY(1);
        finishButton.setScaleX(1);
        finishButton.setScaleY(1);
    }

    /**
     * Saves that the hint was seen, so showSentence never shows the guide again. Clearing the
     * handler ends the MSG_PLAY_HINT replay loop and any queued MSG_GUIDE_DONE, and then the
     * sentence audio held back by the guide starts.
     */
    public final void dismissGuide() {
        Prefs.setHintReadUnknown(true);
        handler.removeCallbacksAndMessages(null);
        if (guideContainer != null) {
            guideContainer.setVisibility(View.GONE);
        }
        playSentenceAudio();
        fingerHintShown = false;
    }

    /**
     * Points the user at the next action. With 5 sentences, index 4 bounces finishButton and any
     * lower index bounces nextPageButton.
     */
    public final void showNextHint() {
        resetButtonAnimations();
        if (sentenceIndex == pictureBook.sen.size() - 1) {
            ShareHelper.bounceView(finishButton);
        } else {
            ShareHelper.bounceView(nextPageButton);
        }
    }

    /**
     * Moves forward only while a sentence remains. With 3 sentences at index 2, nothing moves and
     * showNextHint bounces the finish button instead.
     */
    public final void advanceToNextSentence() {
        if (sentenceIndex < pictureBook.sen.size() - 1) {
            sentenceIndex++;
            showSentence();
        } else {
            showNextHint();
        }
    }

    /**
     * Plays the bundled hint sound. Its completion schedules another run, so the sound repeats
     * until dismissGuide clears the handler.
     */
    public final void playUnknowHint() {
        AudioPlayer.getInstance().playRaw(R.raw.unknow_hint, new AudioPlayer.PlayerListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Repeat the hint every two seconds until the guide is dismissed
                if (!ReadPictureBookActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    hasMessage = true;
                    message = MSG_PLAY_HINT;
                    return;
                }
                if (getHandler(ReadPictureBookActivity.this) != null)
                    getHandler(ReadPictureBookActivity.this).sendEmptyMessageDelayed(MSG_PLAY_HINT, 2000);
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onPrepared(MediaPlayer player) {
            }
        });
    }

    /**
     * Clears queued steps and button bounces first, so the play button restarts the current
     * sentence from a clean state. The bounds check skips playback when the index is past the end.
     */
    public final void playSentenceAudio() {
        handler.removeCallbacksAndMessages(null);
        resetButtonAnimations();
        if (sentenceIndex < pictureBook.sen.size()) {
            Sentence se = pictureBook.sen.get(sentenceIndex);
            AudioPlayer.getInstance().play(se.audioUrl, new AudioPlayer.PlayerListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (isDestroyed()) {
                        return;
                    }
                    // Paused or stopped: the step that auto-play calls for right now is stored,
                    // and onResume posts it.
                    if (!ReadPictureBookActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        hasMessage = true;
                        message = isAutoPlay(ReadPictureBookActivity.this) ? MSG_UPDATE : MSG_GUESS;
                        return;
                    }
                    // One second after the audio ends, auto-play moves to the next sentence;
                    // otherwise the next/finish button bounces.
                    if (isAutoPlay(ReadPictureBookActivity.this)) {
                        getHandler(ReadPictureBookActivity.this).sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                    } else
                        getHandler(ReadPictureBookActivity.this).sendEmptyMessageDelayed(MSG_GUESS, 1000);
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onPrepared(MediaPlayer player) {
                    // Stops the player if the screen is already gone. Otherwise it resets the
                    // grid's progress and starts its auto-scroll once playback is ready.
                    if (isDestroyed()) {
                        AudioPlayer.getInstance().stop();
                        return;
                    }
                    getHanziGrid(ReadPictureBookActivity.this).resetProgress();
                    getHanziGrid(ReadPictureBookActivity.this).startAutoScroll();
                }
            });
        }
    }

    /**
     * Starts downloading the next sentence's audio ahead of time. Nothing is fetched on the last
     * sentence.
     */
    public final void prefetchNextAudio() {
        if (sentenceIndex < pictureBook.sen.size() - 1) {
            Sentence se = pictureBook.sen.get(sentenceIndex + 1);
            PreDownloader.download(se.audioUrl);
        }
    }

    /**
     * Starts the hint audio loop at once. The finger placement is posted to run after layout, when
     * the hint item and its rectangle have real sizes.
     */
    public final void showFingerGuide() {
        playUnknowHint();
        hanziGrid.post(new Runnable() {
            @Override
            public void run() {
                getGuideContainer(ReadPictureBookActivity.this).setVisibility(View.VISIBLE);
                ImageView fingerImageView = findViewById(R.id.iv_finger);
                Glide.with(getHostActivity(ReadPictureBookActivity.this)).asGif().load(R.drawable.shou).into(fingerImageView);
                // The grid chooses which item to highlight; the guide view then reports that
                // item's rectangle, which is used to place the finger.
                View targetView = getHanziGrid(ReadPictureBookActivity.this).getHintItem();
                getGuideView(ReadPictureBookActivity.this).setTargetView(targetView);
                Rect r = getGuideView(ReadPictureBookActivity.this).getTargetRect();
                ViewGroup.LayoutParams lp = fingerImageView.getLayoutParams();
                // The cast expects the finger image to sit directly inside a FrameLayout.
                FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) lp;
                // Center the finger on the highlighted character
                fllp.leftMargin = r.left + targetView.getWidth() / 2
                        - ScreenUtils.dpToPx(getDialogActivity(ReadPictureBookActivity.this), 10.0F);
                // Example: r.left = 200, r.top = 300, item 80×60 px, and 10 dp = 20 px at density
                // 2 give leftMargin 200 + 40 − 20 = 220 and topMargin 300 + 30 − 20 = 310.
                fllp.topMargin = r.top + targetView.getHeight() / 2
                        - ScreenUtils.dpToPx(getPopupActivity(ReadPictureBookActivity.this), 10.0F);
                fingerImageView.setLayoutParams(fllp);
                // Set only after placement, so a tap before this runnable runs plays the character
                // the normal way.
                fingerHintShown = true;
            }
        });
    }

    /**
     * Draws the current sentence: cancels pending steps and audio, sets which buttons show for
     * this position, turns the pager, binds the grid, then starts either the guide or the audio,
     * and finally prefetches.
     */
    public final void showSentence() {
        resetButtonAnimations();
        handler.removeCallbacksAndMessages(null);
        AudioPlayer.getInstance().stop();
        lastPageButton.setVisibility(View.VISIBLE);
        nextPageButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);
        // With a single sentence, index 0 is both first and last, so both the previous and next
        // buttons hide and only finish shows.
        if (sentenceIndex == 0) {
            lastPageButton.setVisibility(View.GONE);
        }
        if (sentenceIndex == pictureBook.sen.size() - 1) {
            nextPageButton.setVisibility(View.GONE);
        }
        if (sentenceIndex != pictureBook.sen.size() - 1) {
            finishButton.setVisibility(View.GONE);
        }
        if (sentenceIndex < pictureBook.sen.size()) {
            Sentence se = pictureBook.sen.get(sentenceIndex);
            bookPager.setCurrentItem(sentenceIndex);
            hanziGrid.setSentence(se, pictureBook.unknow, new GridHanziView.OnHanziClickListener() {
                @Override
                public void onHanziClick(int index) {
                    // A tap stops the sentence audio and cancels any queued advance, so auto-play
                    // does not move on while a character is being heard.
                    AudioPlayer.getInstance().stop();
                    getHandler(ReadPictureBookActivity.this).removeCallbacksAndMessages(null);
                    if (isFingerHintShown(ReadPictureBookActivity.this)) {
                        SentencePlayer.getInstance().playHanzi(index, new AudioPlayer.PlayerListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                // dismissGuide changes views, so it is posted to the UI thread
                                // from the audio callback.
                                ReadPictureBookActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissGuide();
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onPrepared(MediaPlayer player) {

                            }
                        });
                        // While the guide is up, this message dismisses it after 1 s, whether or
                        // not the character audio's completion ever arrives. onError does
                        // nothing, so this message is the only dismissal path when playback fails.
                        getHandler(ReadPictureBookActivity.this).sendEmptyMessageDelayed(MSG_GUIDE_DONE, 1000);
                    } else {
                        // Without the guide, a tap only plays that character.
                        SentencePlayer.getInstance().playHanzi(index);
                    }
                }
            });
            // The guide appears only on the first sentence and only until dismissGuide stores the
            // preference; in every other case the sentence audio plays.
            if ((Prefs.isHintReadUnknown() == false) && sentenceIndex == 0) {
                showFingerGuide();
            } else {
                playSentenceAudio();
            }
            prefetchNextAudio();

        }
    }

    /**
     * Reports an "add" history entry for the current book through an async Retrofit call. The
     * response body is only logged, failures are ignored, and the screen does not wait for it.
     */
    public final void uploadReadHistory() {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("type", "add");
        params.put("bid", PictureBookHolder.getPictureBook().bid);
        ApiService service = NetworkClient.getRetrofit().create(ApiService.class);
        Call<ResponseBody> repo = service.queryHistory(params);
        repo.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit's body() is null for an unsuccessful response; the catch absorbs
                    // that and any read error.
                    Log.i("uploadHistory", response.body().string());
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_last_page:
                // Going back is ignored on the first sentence.
                if (sentenceIndex > 0) {
                    sentenceIndex--;
                    showSentence();
                }
                break;
            case R.id.iv_next_page:
                advanceToNextSentence();
                break;
            // This button replays the current sentence from the start through playSentenceAudio;
            // it has no pause state.
            case R.id.iv_play_or_pause:
                playSentenceAudio();
                break;
            // With no questions, it posts a READ BookPair event and opens the result screen with
            // step 1; otherwise it opens the question screen. Either way this activity finishes.
            case R.id.iv_book_read_ok:
                List<Ques> ques = pictureBook.ques;
                if (ques == null || ques.size() <= 0) {
                    EventBus.getDefault().post(new BookPair(BookProgress.READ, PictureBookHolder.getPictureBook()));
                    Intent i = new Intent(activity, BookProgressResultActivity.class);
                    i.putExtra("step", 1);
                    startActivity(i);
                    finish();
                } else {
                    startActivity(new Intent(this, BookQuestionActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_picture_book);

        // The book comes from the shared holder; all later code expects it to be set and to have a
        // sentence list.
        pictureBook = PictureBookHolder.getPictureBook();
        bookPager = findViewById(R.id.vp_book);
        lastPageButton = findViewById(R.id.iv_last_page);
        playOrPauseButton = findViewById(R.id.iv_play_or_pause);
        nextPageButton = findViewById(R.id.iv_next_page);
        hanziGrid = findViewById(R.id.grid_hanzi_view);
        finishButton = findViewById(R.id.iv_book_read_ok);
        guideView = findViewById(R.id.guide_view);
        guideContainer = findViewById(R.id.fl_guide);
        lastPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        playOrPauseButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(pictureBook.title);
        titleOverlay = findViewById(R.id.tv_title2);
        titleOverlay.setText(pictureBook.title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Posted so that getX and getWidth are read after layout, when they hold measured values.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                // Use the second title view when the first one would run past the spacer
                View vSpace = findViewById(R.id.view_space);
                int right = (int) (vSpace.getX() + vSpace.getWidth());
                int titleRight = (int) (getTitleView(ReadPictureBookActivity.this).getX()
                        + getTitleView(ReadPictureBookActivity.this).getWidth());
                Log.i("right", getTitleView(ReadPictureBookActivity.this).getX() + "  "
                        + getTitleView(ReadPictureBookActivity.this).getWidth() + "  " + right);
                // Example: spacer ending at x = 600 and title ending at x = 640 shows the overlay;
                // a title ending at 580 shows the normal title. Only one of the two is made
                // visible here.
                if (titleRight > right) {
                    getTitleOverlay(ReadPictureBookActivity.this).setVisibility(View.VISIBLE);
                } else
                    getTitleView(ReadPictureBookActivity.this).setVisibility(View.VISIBLE);
            }
        });
        // The first sentence waits until view_max_height is measured, so the grid gets its height
        // limit before any sentence is bound or played.
        View mh = findViewById(R.id.view_max_height);
        mh.post(new Runnable() {
            @Override
            public void run() {
                getHanziGrid(ReadPictureBookActivity.this).setMaxHeight(mh.getHeight());
                invokeShowSentence(ReadPictureBookActivity.this);
            }
        });
        // Keeps every page alive: with 8 sentences the limit is 7, so jumping to any sentence
        // never rebuilds a page.
        bookPager.setOffscreenPageLimit(pictureBook.sen.size() - 1);
        bookPager.setAdapter(pageAdapter = new PictureBookPagerAdapter(activity, pictureBook));
        uploadReadHistory();
        autoPlayLayout = findViewById(R.id.ll_auto_play);
        autoPlaySwitch = autoPlayLayout.findViewById(R.id.switch_auto_play);
        autoPlay = Prefs.isBookAutoPlay();
        autoPlaySwitch.setChecked(autoPlay);
        // Tapping the whole row flips the flag and updates the switch to match.
        autoPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAutoPlay(ReadPictureBookActivity.this, !isAutoPlay(ReadPictureBookActivity.this));
                getAutoPlaySwitch(ReadPictureBookActivity.this).setChecked(isAutoPlay(ReadPictureBookActivity.this));
            }
        });
        // Turning auto-play off cancels queued steps, so an advance already scheduled does not
        // fire. Turning it on schedules nothing; the next audio completion reads the new value.
        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAutoPlay(ReadPictureBookActivity.this, isChecked);
                Prefs.setBookAutoPlay(isAutoPlay(ReadPictureBookActivity.this));
                if (!isAutoPlay(ReadPictureBookActivity.this)) {
                    getHandler(ReadPictureBookActivity.this).removeCallbacksAndMessages(null);
                }
            }
        });
        // isUpdateCount on the shared book makes the free-count update happen at most once for
        // that book object, even if the screen opens again.
        if (PictureBookHolder.getPictureBook().forFree && PictureBookHolder.getPictureBook().isUpdateCount == false) {
            UserMgr.getIns().updateFreeCount();
            PictureBookHolder.getPictureBook().isUpdateCount = true;
        }
        // Move the guide overlay onto the decor view so it covers the whole window
        ViewGroup vgJiao = ((ViewGroup) guideContainer.getParent());
        // A view can have only one parent, so it is removed before being added to the decor view.
        vgJiao.removeView(guideContainer);
        ((ViewGroup) getWindow().getDecorView()).addView(guideContainer);
    }

    /**
     * Stops the grid and cleans it up, then reports foreground time in seconds if it is at least
     * 10 s or above 0.3 s per counted unit. Example: count 20 sets a 6 000 ms limit, so a 7 000 ms
     * visit is reported as 7.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hanziGrid != null) {
            hanziGrid.stopAutoScroll();
            hanziGrid.clearRecycledItems();
        }
        Log.i("useTime", foregroundTime + "");
        if (foregroundTime >= 10 * 1000 || foregroundTime > PictureBookHolder.getPictureBook().count * 0.3 * 1000) {
            UserMgr.getIns().updateUseTime(foregroundTime / 1000);
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // Read before anything here stops playback, so it records whether audio was playing when
        // the pause began.
        playingBeforePause = AudioPlayer.getInstance().isPlaying();
        super.onPause();
        hanziGrid.stopAutoScroll();
        // Remember a pending page step so it can be resumed later
        if (handler.hasMessages(MSG_UPDATE)) {
            hasMessage = true;
            message = MSG_UPDATE;
        } else if (handler.hasMessages(MSG_GUESS)) {
            hasMessage = true;
            message = MSG_GUESS;
        }
        // After saving, every queued message is dropped, hint replays and guide dismissal
        // included.
        handler.removeCallbacksAndMessages(null);
        // Audio stops only when leaving for good. On an ordinary pause it keeps playing, and its
        // completion callback stores the next step because the activity is not resumed.
        if (isFinishing()) {
            AudioPlayer.getInstance().stop();
        }
    }

    /**
     * Restarts the grid's scrolling only if audio was playing at pause, and posts the saved step
     * once, after one second.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playingBeforePause) {
            hanziGrid.startAutoScroll();
        }
        if (hasMessage) {
            hasMessage = false;
            handler.sendEmptyMessageDelayed(message, 1000);
        }
    }

    /**
     * Static helpers used by the anonymous callbacks above; each one only reads or sets one field
     * or calls one method on the given activity.
     */
    public static TextView getTitleView(ReadPictureBookActivity param) {
        return param.titleView;
    }

    public static TextView getTitleOverlay(ReadPictureBookActivity param) {
        return param.titleOverlay;
    }

    /**
     * This helper and the next two all return the same inherited activity field.
     */
    public static AppCompatActivity getHostActivity(ReadPictureBookActivity param) {
        return param.activity;
    }

    public static GuideView getGuideView(ReadPictureBookActivity param) {
        return param.guideView;
    }

    public static AppCompatActivity getDialogActivity(ReadPictureBookActivity param) {
        return param.activity;
    }

    public static AppCompatActivity getPopupActivity(ReadPictureBookActivity param) {
        return param.activity;
    }

    public static void invokeNextSentence(ReadPictureBookActivity param) {
        param.advanceToNextSentence();
    }

    public static void invokeShowNavHint(ReadPictureBookActivity param) {
        param.showNextHint();
    }

    public static void invokePlayHint(ReadPictureBookActivity param) {
        param.playUnknowHint();
    }

    public static GridHanziView getHanziGrid(ReadPictureBookActivity param) {
        return param.hanziGrid;
    }

    public static void invokeShowSentence(ReadPictureBookActivity param) {
        param.showSentence();
    }

    public static boolean isAutoPlay(ReadPictureBookActivity param) {
        return param.autoPlay;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setAutoPlay(ReadPictureBookActivity param, boolean value) {
        return param.autoPlay = value;
    }

    public static SwitchButton getAutoPlaySwitch(ReadPictureBookActivity param) {
        return param.autoPlaySwitch;
    }

    /**
     * Returns the activity's one handler, so callers queue steps on the same queue that onPause
     * and the cancel calls clear.
     */
    public static Handler getHandler(ReadPictureBookActivity param) {
        return param.handler;
    }

    public static boolean isFingerHintShown(ReadPictureBookActivity param) {
        return param.fingerHintShown;
    }

    public static boolean setFingerHintShown(ReadPictureBookActivity param, boolean value) {
        return param.fingerHintShown = value;
    }

    public static void invokeFinishGuide(ReadPictureBookActivity param) {
        param.dismissGuide();
    }

    public static FrameLayout getGuideContainer(ReadPictureBookActivity param) {
        return param.guideContainer;
    }
}
