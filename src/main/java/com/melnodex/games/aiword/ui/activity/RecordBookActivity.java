/*
 * Runs the screen where a user records a picture book aloud: first an introduction at position 0,
 * then one clip per sentence at positions 1 to sen.size(), each saved under a fresh file path in
 * recordPaths. RecordAudioController callbacks start and stop Recorder and advance curPos. After
 * the last sentence, a playback panel lets the user page through the clips, start again from the
 * introduction, or save. Saving uploads every clip through BosStorage, then submitRecordBook posts
 * a sentence list; on success it opens RecordResultActivity and finishes. Two main-looper handlers
 * deliver the delayed hint replay, guide hiding and recorder stop, and onDestroy clears both.
 */
package com.melnodex.games.aiword.ui.activity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.GridHanziView;
import com.melnodex.games.aiword.ui.view.GuideView;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.view.RecordAudioController;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import org.greenrobot.eventbus.EventBus;
import app.model.BookPair;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui2.CountdownDialog;
import app.ui2.PermissionHintDialog;
import app.ui2.ProgressDialog2;
import app.util.AudioPlayer;
import app.util.BosStorage;
import app.util.FormatUtils;
import app.path.PathUtils;
import app.util.PictureBookHolder;
import app.util.Prefs;
import app.util.Recorder;
import app.util.ScreenUtils;
import app.util.SentencePlayer;
import app.util.ToastUtil;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 录制页面
 */
public class RecordBookActivity extends ToolbarActivity implements
        RecordAudioController.RecordListener, View.OnClickListener {
    /**
     * Message codes: the first two are sent to mainHandler, and MSG_STOP_RECORDING is sent to
     * stopRecordingHandler by onRecordClick.
     */
    public static final int MSG_PLAY_UNKNOWN_HINT = 901;
    public static final int MSG_HIDE_GUIDE = 902;
    public static final int MSG_STOP_RECORDING = 903;

    public ViewPager bookPager;
    /**
     * One slot per position: index 0 is the introduction and index i is sentence i-1, so onCreate
     * sizes it sen.size()+1. A slot stays null until startRecording fills it, and each new take
     * replaces the slot's path.
     */
    public String[] recordPaths;
    public PictureBookPagerAdapter pagerAdapter;
    public GridHanziView hanziView;
    public RecordAudioController audioController;
    public ConstraintLayout introLayout;
    public ConstraintLayout pageLayout;
    public View playRecordLayout;
    /**
     * 0 means the introduction page; 1..sen.size() means sentence curPos-1; sen.size() is the last
     * page.
     */
    public int curPos;
    /**
     * Path of the most recent take, replayed by onPlayClick.
     */
    public String recordPath;
    /**
     * True from a successful startRecording until the user stops or onTimeout fires; it picks the
     * branch in onRecordClick.
     */
    public boolean recording = false;
    /**
     * Blocks onClick and a second uploadRecordFiles; cleared by the dialog's dismiss listener,
     * upload failure or a failed submit.
     */
    public boolean uploading = false;
    public long recordStartTime = 0;
    /**
     * Its value is returned from each BosStorage progress callback, and it gates the submit after
     * upload; dismissing the dialog sets it false.
     */
    public boolean uploadInProgress = true;
    public GuideView guideView;
    public FrameLayout guideLayer;
    /**
     * While true, a character tap also closes the guide overlay once its sound ends.
     */
    public boolean guideShowing = false;
    public ProgressDialog2 uploadDialog;
    public String unusedText;
    public Map<String, Boolean> unusedFlagMap = new HashMap<>();
    /**
     * Set only after a successful submit; onDestroy then skips halting the audio player.
     */
    public boolean uploadDone = false;
    /**
     * Stays -1 until the server returns a record id; with submitting, it blocks a second submit.
     */
    public long uploadedRecordId = -1;
    public boolean submitting = false;
    /**
     * True during the 500 ms between the user's stop tap and the real Recorder.stopRecording;
     * onRecordClick ignores taps meanwhile.
     */
    public boolean recordStopping = false;
    /**
     * Delayed messages can arrive after the activity has started finishing, so each one is dropped
     * in that case.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_PLAY_UNKNOWN_HINT:
                    playUnknownHint();
                    break;
                case MSG_HIDE_GUIDE:
                    hideGuideLayer();
                    break;
                case MSG_STOP_RECORDING:
                    // Same handling as stopRecordingHandler, although the shown code only sends
                    // this code to the other handler.
                    Recorder.stopRecording();
                    recordStopping = false;
                    break;
            }
        }
    };
    /**
     * These playback-panel views are bound in showPlaybackControls and stay null before it runs.
     */
    public ImageView lastPageButton;
    public ImageView playPauseButton;
    public ImageView nextPageButton;
    public ImageView rerecordButton;
    public FrameLayout saveAndPublishLayout;
    /**
     * Kept apart from mainHandler because hideGuideLayer and character taps clear every
     * mainHandler message; a pending recorder stop posted here survives those clears.
     */
    public Handler stopRecordingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (msg.what == MSG_STOP_RECORDING) {
                Recorder.stopRecording();
                recordStopping = false;
            }
        }
    };

    /**
     * 显示用户和绘本标题
     */
    public final void showUserAndBookTitle() {
        User user = UserMgr.getIns().getUser();
        ((TextView) findViewById(R.id.tv_highlight_name)).setText(user.name);
        ((TextView) findViewById(R.id.tv_read_info)).setText(String.format("今天我给大家朗读《%s》", PictureBookHolder.getPictureBook().title));
    }

    /**
     * 显示用户头像和昵称
     */
    public final void showUserProfile() {
        ImageView avatarView = findViewById(R.id.iv_avatar);
        User user = UserMgr.getIns().getUser();
        // Loads the avatar cropped to a circle, with a default image while it loads, then fills in
        // the nickname and level.
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop()) // 圆形裁剪
                .into(avatarView);
        ((TextView) findViewById(R.id.tv_nickname)).setText(user.name);// 设置昵称
        ((LevelView) findViewById(R.id.level_view)).setLevel(user.level);
    }

    /**
     * Loops the "don't know yet" hint clip: each time it completes, it is scheduled again 2 s
     * later on mainHandler. The loop ends only when mainHandler's messages are removed
     * (hideGuideLayer, a character tap) or the handler is cleared.
     */
    public final void playUnknownHint() {
        AudioPlayer.getInstance().playRaw(R.raw.unknow_hint, new AudioPlayer.PlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // onDestroy sets mainHandler to null, and a completion can still arrive after
                // that.
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessageDelayed(MSG_PLAY_UNKNOWN_HINT, 2000);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Plays the clip recorded for the current position, if its file exists; no playback events are
     * handled.
     */
    public final void playCurrentSentenceAudio(boolean autoPlay) {
        String path = recordPaths[curPos];
        if (new File(path).exists()) {
            AudioPlayer.getInstance().playPath(path, new AudioPlayer.PlayerListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                }

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Stops any playback first so it does not mix into the recording. With the permission already
     * granted, recording starts at once. Otherwise a hint dialog is shown first, and the system
     * request follows only after the user agrees.
     */
    public final void requestRecordPermission() {
        AudioPlayer.getInstance().stop();
        // 检查权限
        boolean hasAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (hasAudioPermission) {
            startRecording();
        } else {
            PermissionHintDialog.showIfNeeded(this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionHintDialog.OnAgreedListener() {
                @Override
                public void onAgreed() {
                    XXPermissions.with(activity).permission(Manifest.permission.RECORD_AUDIO).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean all) {
                            startRecording();
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean never) {
                            // never means permanently denied, so the app's permission settings
                            // page is opened instead of a toast.
                            if (never) {
                                XXPermissions.startPermissionActivity(activity, permissions);
                            } else {
                                ToastUtil.showShortToast("需要同意录音权限，才能正常录音。");
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * The hint audio starts at once, while the overlay is set up in hanziView.post, which runs
     * after the grid has been laid out, so the hint item's position and size are real values.
     */
    public final void showGuideHint() {
        // 延迟一点确保所有视图完成布局
        playUnknownHint();
        hanziView.post(new Runnable() {
            @Override
            public void run() {
                // 1. 显示引导层
                guideLayer.setVisibility(View.VISIBLE);
                ImageView finger = findViewById(R.id.iv_finger);
                Glide.with(activity)
                        .asGif()
                        .load(R.drawable.shou)
                        .into(finger);

                // 2. 获取第一个"还不认识"的View
                View firstHint = hanziView.getHintItem();

                // 3. 将这个View传递给GuideView
                guideView.setTargetView(firstHint);
                // 1. 获取目标View的精确位置和大小
                Rect targetRect = guideView.getTargetRect();

                // 2. 设置手指放置在目标中心点
                FrameLayout.LayoutParams fingerParams = (FrameLayout.LayoutParams) finger.getLayoutParams();
                // The finger's top-left is the target's centre minus 10dp on each axis. Example:
                // left 100, width 80, 10dp = 30 px gives leftMargin 100 + 40 - 30 = 110.
                fingerParams.leftMargin = targetRect.left + firstHint.getWidth() / 2 - ScreenUtils.dpToPx(activity, 10.0F); // 水平居中
                fingerParams.topMargin = targetRect.top + firstHint.getHeight() / 2 - ScreenUtils.dpToPx(activity, 10.0F); // 垂直居中
                finger.setLayoutParams(fingerParams);
                guideShowing = true;
            }
        });
    }

    /**
     * The controller's time limit ran out. The recorder is stopped at once here, without the 500
     * ms delay used for a manual stop.
     */
    @Override
    public void onTimeout() {
        Recorder.stopRecording();
        audioController.stopRecording(curPos == PictureBookHolder.getPictureBook().sen.size());
        recording = false;
    }

    @Override
    public void onPlayClick() {
        // Replays only the latest take, and only when its file is still on disk.
        if (recordPath != null) {
            File file = new File(recordPath);
            if (file.exists()) {
                AudioPlayer.getInstance().playPath(recordPath);
            }
        }
    }

    /**
     * Moves to the next sentence unless already on the last page. The controller returns to
     * Prepare, told whether the new page is the last: with 5 sentences, moving from 4 to 5 passes
     * true.
     */
    @Override
    public void onNextClick() {
        AudioPlayer.getInstance().stop();
        if (curPos < PictureBookHolder.getPictureBook().sen.size()) {
            curPos++;
            showCurrentSentence();
            audioController.setRecordStatus(RecordAudioController.RecordStatus.Prepare, curPos == PictureBookHolder.getPictureBook().sen.size());
        }
    }

    @Override
    public void onFinishClick() {
        // Ends recording and switches to the playback panel, starting at the introduction.
        showPlaybackControls();
    }

    /**
     * A tap while recording stops the take, and a tap while idle starts one; taps during the 500
     * ms stop delay are ignored.
     */
    @Override
    public void onRecordClick() {
        if (recordStopping) {
            return;
        }
        if (recording) {
            float time;
            // Minimum length: 0.2 s per character of the sentence, at least 0.5 s, and 3 s for the
            // introduction. Examples: 4 characters gives 0.8 s; 2 characters gives 0.4 s, raised
            // to 0.5 s.
            if (curPos > 0) {
                int length = PictureBookHolder.getPictureBook().sen.get(curPos - 1).text.length();
                time = 0.2f * length;
                if (time < 0.5) {
                    time = 0.5f;
                }
            } else {
                time = 3.0f;
            }
            // 录制时间过短，显示提示并重置录音状态
            if (System.currentTimeMillis() - recordStartTime < time * 1000) {
                // A take that is too short puts the controller back in Prepare so the same page is
                // recorded again; the next take replaces the slot's path.
                ToastUtil.showShortToast("录制时间过短，请重试。");
                audioController.stopRecording(curPos == PictureBookHolder.getPictureBook().sen.size());
                audioController.setRecordStatus(RecordAudioController.RecordStatus.Prepare, curPos == PictureBookHolder.getPictureBook().sen.size());
            } else {
                audioController.stopRecording(curPos == PictureBookHolder.getPictureBook().sen.size());
            }
            recording = false;
            recordStopping = true; // 程序即将停止录音
            // The recorder keeps running another 500 ms, then stopRecordingHandler stops it and
            // clears recordStopping.
            stopRecordingHandler.sendEmptyMessageDelayed(MSG_STOP_RECORDING, 500);
        } else {
            // 开始任务录音
            requestRecordPermission();
        }
    }

    @Override
    public void onClick(View view) {
        // Every playback-panel button is inert while an upload is running.
        if (uploading) return;
        switch (view.getId()) {
            // This button only starts playback of the current position's clip; the shown code
            // never pauses.
            case R.id.iv_play_or_pause: {
                String path = recordPaths[curPos];
                if (new File(path).exists()) {
                    AudioPlayer.getInstance().playPath(path);
                }
                break;
            }
            case R.id.iv_last_page:
                // Pages back as far as the introduction (0) and forward to the last sentence;
                // refreshPageState redraws and replays.
                if (curPos > 0) {
                    curPos--;
                    refreshPageState();
                }
                break;
            case R.id.iv_next_page:
                if (curPos < PictureBookHolder.getPictureBook().sen.size()) {
                    curPos++;
                    refreshPageState();
                }
                break;
            // After confirmation, recording restarts from the introduction. The old paths stay in
            // recordPaths until each slot is recorded again.
            case R.id.iv_rerecord:
                CountdownDialog.Builder builder = new CountdownDialog.Builder(this);
                CountdownDialog loadDialog = builder
                        .setTitle(R.string.hint)
                        .setMessage("确定要重新录制吗？")
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                playRecordLayout.setVisibility(View.GONE);
                                audioController.setVisibility(View.VISIBLE);
                                curPos = 0;
                                showCurrentSentence();
                                audioController.setRecordStatus(RecordAudioController.RecordStatus.Prepare, curPos == PictureBookHolder.getPictureBook().sen.size());
                            }
                        }).create();
                loadDialog.show();
                break;
            // Uploads every slot's file, then submits the book.
            case R.id.fl_save_and_publish:
                uploadRecordFiles();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_book);
        setTitleText(PictureBookHolder.getPictureBook().title);
        bookPager = findViewById(R.id.vp_book);
        hanziView = findViewById(R.id.grid_hanzi_view);
        audioController = findViewById(R.id.record_audio_controller);
        introLayout = findViewById(R.id.cl_record_introduce);
        pageLayout = findViewById(R.id.cl_record_page);
        playRecordLayout = findViewById(R.id.layout_play_record);
        guideView = findViewById(R.id.guide_view);
        guideLayer = findViewById(R.id.fl_guide);
        // Keeps all sentence pages alive around the current one, so paging does not rebuild them.
        bookPager.setOffscreenPageLimit(PictureBookHolder.getPictureBook().sen.size() - 1);
        pagerAdapter = new PictureBookPagerAdapter(activity, PictureBookHolder.getPictureBook());
        bookPager.setAdapter(pagerAdapter);
        audioController.setListener(this);
        // One extra slot for the introduction at index 0.
        recordPaths = new String[PictureBookHolder.getPictureBook().sen.size() + 1];
        showUserProfile();
        showUserAndBookTitle();
        // Runs after layout so getY values are real. The grid may grow only down to 10dp above the
        // controller. Example: grid at 600, controller at 1400, 10dp = 30 px gives maxHeight 770.
        hanziView.post(new Runnable() {
            @Override
            public void run() {
                float hanziViewTop = hanziView.getY();
                float audioControllerTop = audioController.getY();
                int maxHeight = (int) (audioControllerTop - hanziViewTop - ScreenUtils.dpToPx(activity, 10.0F));
                hanziView.setMaxHeight(maxHeight);
            }
        });
        ((ViewGroup) guideLayer.getParent()).removeView(guideLayer);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(guideLayer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 如果录制录制过程中直接返回，要释放资源
        Recorder.stopRecording();
        // After a successful submit the audio player is left alone; otherwise playback is halted
        // as the screen closes.
        if (!uploadDone) {
            AudioPlayer.getInstance().play("");
            AudioPlayer.getInstance().stop();
        }
        // 如果用户停留时间10秒以上，或则停留时间超过绘本时长的30%，就更新用户使用时长
        Log.i("useTime", foregroundTime + "");
        // Use time counts if the stay in the foreground lasts at least 10 s, or more than 30% of
        // the book's count in seconds. Example: count 20 gives a threshold of 6000 ms, so a 7 s
        // stay is reported as 7 seconds.
        if (foregroundTime >= 10000
                || foregroundTime > PictureBookHolder.getPictureBook().count * 0.3 * 1000) {
            UserMgr.getIns().updateUseTime(foregroundTime / 1000);
        }
        if (hanziView != null) {
            hanziView.stopAutoScroll();
            hanziView.clearRecycledItems();
        }
        // Clearing and nulling both handlers keeps the hint loop and a pending recorder stop from
        // firing after destroy; playUnknownHint checks for the null.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (stopRecordingHandler != null) {
            stopRecordingHandler.removeCallbacksAndMessages(null);
            stopRecordingHandler = null;
        }
    }

    /**
     * Saving the flag keeps showCurrentSentence from showing the guide again. Clearing mainHandler
     * also ends the hint loop and drops any pending MSG_HIDE_GUIDE, so calling this twice is
     * harmless.
     */
    public final void hideGuideLayer() {
        Prefs.setHintRecordUnknown(true);
        mainHandler.removeCallbacksAndMessages(null);
        if (guideLayer != null) {
            guideLayer.setVisibility(View.GONE);
        }
        guideShowing = false;
    }
    /**
     * Position 0 shows only the introduction layout and returns. Position 1 switches to the page
     * layout and may show the first-time guide. Later positions leave the layouts as they are.
     */
    public final void showCurrentSentence() {
        if (curPos == 0) {
            introLayout.setVisibility(View.VISIBLE);
            pageLayout.setVisibility(View.GONE);
            return;
        } else if (curPos == 1) {
            introLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
            if (!Prefs.isHintRecordUnknown()) {
                showGuideHint();
            }
        }
        AudioPlayer.getInstance().stop();
        PictureBook picbook = PictureBookHolder.getPictureBook();
        // Keeps sen.get(curPos - 1) inside the list; the pager and grid both use the 0-based
        // sentence index.
        if (curPos <= picbook.sen.size()) {
            Sentence sentence = picbook.sen.get(curPos - 1);
            bookPager.setCurrentItem(curPos - 1);
            hanziView.setSentence(sentence, picbook.unknow, new GridHanziView.OnHanziClickListener() {
                @Override
                public void onHanziClick(int hanziIndex) {
                    // Any character tap silences the current audio and ends the repeating hint.
                    AudioPlayer.getInstance().stop();
                    mainHandler.removeCallbacksAndMessages(null);
                    // During the guide, the tapped character's sound plays first and its
                    // completion hides the guide on the UI thread.
                    if (!guideShowing) {
                        SentencePlayer.getInstance().playHanzi(hanziIndex);
                    } else {
                        SentencePlayer.getInstance().playHanzi(hanziIndex, new AudioPlayer.PlayerListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                            }

                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideGuideLayer();
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        // Fallback: hides the guide after 1 s even if the sound has not finished.
                        // Whichever comes first wins, because hideGuideLayer clears the other
                        // pending message.
                        mainHandler.sendEmptyMessageDelayed(MSG_HIDE_GUIDE, 1000);
                    }
                }
            });
        }
    }

    /**
     * Each take goes to a new UUID-named .m4a file in a per-book folder under the app's external
     * files directory, so a retake never overwrites an earlier file.
     */
    public final void startRecording() {
        AudioPlayer.getInstance().stop();
        // 使用辅助类获取文件路径
        String recordDir = PathUtils.join(App.getInstance().getExternalFilesDir(null).getAbsolutePath(), "record_audio/book/" + PictureBookHolder.getPictureBook().bid);
        File recordFile = new File(recordDir);
        if (!recordFile.exists() || !recordFile.isDirectory()) {
            recordFile.mkdirs();
        }
        // Saved so the slot can be restored if the recorder fails to start.
        String previousPath = recordPaths[curPos];
        recordPath = PathUtils.join(recordDir, UUID.randomUUID().toString() + ".m4a");
        recordPaths[curPos] = recordPath;
        recordPaths[curPos] = recordPath;
        try {
            // The controller and flags change only after Recorder starts without throwing.
            Recorder.startRecording(recordPath);
            // Time limit: 60 s for the introduction, and 3 s per character for a sentence.
            // Example: 6 characters gives 18000 ms.
            if (curPos == 0) {
                audioController.setMaxRecordTime(60000);
            } else {
                Sentence sentence = PictureBookHolder.getPictureBook().sen.get(curPos - 1);
                audioController.setMaxRecordTime(sentence.text.length() * 3 * 1000);
            }
            audioController.startRecording();
            recording = true;
            recordStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e("RecordBookActivity", "startRecording failed", e);
            // Restores the previous take so a failed start leaves the slot as it was; recordPath
            // still holds the new path.
            recordPaths[curPos] = previousPath;
            ToastUtil.showShortToast("录音失败，请重试。");
        }
    }

    /**
     * Resets to the introduction, swaps the recording controller for the playback panel, and binds
     * the panel's buttons here, which updatePlaybackButtons needs.
     */
    public final void showPlaybackControls() {
        curPos = 0;
        playRecordLayout.setVisibility(View.VISIBLE);
        audioController.setVisibility(View.GONE);
        lastPageButton = playRecordLayout.findViewById(R.id.iv_last_page);
        playPauseButton = playRecordLayout.findViewById(R.id.iv_play_or_pause);
        nextPageButton = playRecordLayout.findViewById(R.id.iv_next_page);
        rerecordButton = playRecordLayout.findViewById(R.id.iv_rerecord);
        saveAndPublishLayout = playRecordLayout.findViewById(R.id.fl_save_and_publish);
        lastPageButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        rerecordButton.setOnClickListener(this);
        saveAndPublishLayout.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        updatePlaybackButtons();
    }

    /**
     * "Previous" hides on the introduction. On the last page, "next" hides and rerecord and save
     * show. On other pages, rerecord and save become INVISIBLE, which keeps their layout space.
     * Example with 3 sentences: curPos 3 is the last page.
     */
    public final void updatePlaybackButtons() {
        lastPageButton.setVisibility(View.VISIBLE);
        nextPageButton.setVisibility(View.VISIBLE);
        rerecordButton.setVisibility(View.VISIBLE);
        if (curPos == 0) {
            lastPageButton.setVisibility(View.GONE);
        }
        if (curPos == PictureBookHolder.getPictureBook().sen.size()) {
            nextPageButton.setVisibility(View.GONE);
            rerecordButton.setVisibility(View.VISIBLE);
            saveAndPublishLayout.setVisibility(View.VISIBLE);
        } else {
            rerecordButton.setVisibility(View.INVISIBLE);
            saveAndPublishLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called after paging in the playback panel: it picks the layout, draws the sentence, replays
     * that position's clip and updates the buttons.
     */
    public final void refreshPageState() {
        if (curPos == 0) {
            pageLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
        } else {
            pageLayout.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
            showCurrentSentence();
        }
        playCurrentSentenceAudio(false);
        updatePlaybackButtons();
    }

    /**
     * Shows a progress dialog, uploads every slot's file, and on success hands over to
     * submitRecordBook. Dismissing the dialog at any time clears uploading and marks the upload as
     * cancelled.
     */
    public final void uploadRecordFiles() {
        if (uploading) return;
        uploading = true;
        uploadDialog = new ProgressDialog2(activity);
        uploadDialog.setProgressText("正在上传中...0%");
        uploadDialog.showAtCenter(getWindow().getDecorView());
        uploadDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                uploading = false;
                uploadInProgress = false; // 用户取消时设置标志
                Log.i("onDismiss", "" + uploadInProgress);
            }
        });
        // 重置标志
        uploadInProgress = true;
        // Files are listed in slot order, introduction first. submitRecordBook later refers to the
        // same files by name only.
        List<File> list = new ArrayList<>();
        for (int i = 0; i < recordPaths.length; i++) {
            list.add(new File(recordPaths[i]));
        }
        BosStorage.uploadFiles(list, "/chineseAI/record/", new BosStorage.ProgressListener() {
            @Override
            public boolean onProgress(int index, int count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadDialog != null) {
                            float i = (float) (index + 1) / count * 100;
                            uploadDialog.setProgressText("正在上传中..." + FormatUtils.formatFloat(i) + "%");
                        }
                    }
                });
                // Once the dialog has been dismissed, false is returned to BosStorage.
                return uploadInProgress;
            }

            @Override
            public void onUploadSuccess() {
                // 上传完成
                Log.i("uploadSuccess", "uploadSuccess  " + uploadInProgress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Submits only if the user has not dismissed the dialog during the upload.
                        if (uploadInProgress) {
                            submitRecordBook();
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed() {
                // 上传失败
                Log.i("uploadFailed", "uploadFailed");
                // Clears the flag right away; the dismiss listener clears it again when the dialog
                // closes.
                uploading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtil.showShortToast("上传录音文件失败请重试");
                    }
                });
            }
        });
    }

    /**
     * Sends the server the book id plus a JSON list of sentences. The first entry holds only the
     * introduction's audio path. Each following entry pairs a clip path, under "/record/" plus its
     * file name, with the book sentence's image URLs, text and textIdArr.
     */
    public final void submitRecordBook() {
        // A repeat call is ignored while a request is open or once a record id has been received.
        if (submitting || uploadedRecordId != -1) return;
        submitting = true;
        ApiService apiService = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("bid", PictureBookHolder.getPictureBook().bid);
        List<Sentence> list = new ArrayList<>();
        Sentence sentence = new Sentence();
        sentence.audioUrl = "/record/" + FormatUtils.lastPathSegment(recordPaths[0]);
        list.add(sentence);
        for (int i = 0; i < PictureBookHolder.getPictureBook().sen.size(); i++) {
            Sentence sentence1 = new Sentence();
            sentence1.audioUrl = "/record/" + FormatUtils.lastPathSegment(recordPaths[i + 1]);
            sentence1.imgUrl = PictureBookHolder.getPictureBook().sen.get(i).oriImgUrl;
            sentence1.imgUrl2 = PictureBookHolder.getPictureBook().sen.get(i).oriImgUrl2;
            sentence1.text = PictureBookHolder.getPictureBook().sen.get(i).text;
            sentence1.textIdArr = PictureBookHolder.getPictureBook().sen.get(i).textIdArr;
            list.add(sentence1);
        }
        String recordBookJson = JSON.toJSONString(list);
        params.put("sen", recordBookJson);
        apiService.queryRecord(params).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                // body() is null when the HTTP response is not successful, which is handled below
                // like a failed submit.
                ApiResult result = response.body();
                if (result != null) {
                    // 0 is success, -1 is a user-state error, and any other code is shown in the
                    // failure toast.
                    switch (result.status.code) {
                        case 0:
                            // On success, a RecordBook is built from the current user and book, a
                            // RECORD progress event is posted, the result screen opens, and this
                            // screen finishes.
                            if (!isDestroyed()) {
                                uploadDone = true;
                                if (uploadDialog != null) {
                                    uploadDialog.setProgressText("正在上传中...100%");
                                }
                                RecordBook recordBook = new RecordBook();
                                recordBook.baseUrl = PictureBookHolder.getPictureBook().baseUrl;
                                recordBook.rid = result.rid;
                                recordBook.bid = PictureBookHolder.getPictureBook().bid;
                                recordBook.uname = UserMgr.getIns().getUser().name;
                                recordBook.uid = UserMgr.getIns().getUser().uid;
                                recordBook.headpic = UserMgr.getIns().getUser().headpic;
                                recordBook.level = UserMgr.getIns().getUser().level;
                                recordBook.age = UserMgr.getIns().getUser().age;
                                recordBook.audio = PictureBookHolder.getPictureBook().audio;
                                recordBook.cover = PictureBookHolder.getPictureBook().cover;
                                recordBook.sen = list;
                                // Recording the id blocks any further submit even though
                                // submitting stays true.
                                uploadedRecordId = result.rid;
                                recordBook.title = PictureBookHolder.getPictureBook().title;
                                EventBus.getDefault().post(new BookPair(BookProgress.RECORD, PictureBookHolder.getPictureBook()));
                                Intent intent = new Intent(activity, RecordResultActivity.class);
                                intent.putExtra("record_book", recordBook);
                                startActivity(intent);
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                finish();
                                UserMgr.getIns().addOneRecordBook();
                            }
                            break;
                        case -1:
                            // Each failure path clears both flags so the save button works again;
                            // a new save uploads every file again.
                            submitting = false;
                            uploading = false;
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }
                            ToastUtil.showShortToast("用户状态异常，请联系客服QQ群：123456789");
                            break;
                        default:
                            submitting = false;
                            uploading = false;
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }
                            ToastUtil.showShortToast("上传作品失败请重试，code:" + result.status.code);
                            break;
                    }
                } else {
                    submitting = false;
                    uploading = false;
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                    ToastUtil.showShortToast("上传作品失败请重试");
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // Network-level failure: the flags are reset and the dialog closes, as in the
                // other failure paths.
                uploading = false;
                submitting = false;
                ToastUtil.showShortToast("上传作品失败请重试");
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        });
    }
}
