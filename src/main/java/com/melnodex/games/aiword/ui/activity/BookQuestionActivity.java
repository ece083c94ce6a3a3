/*
 * Walks the user through the current picture book's questions one at a time, playing each
 * question's audio and recording a spoken answer. RecordAudioController drives the flow through
 * listener callbacks: record toggles recording, play replays the saved answer, and next or finish
 * move on. The fields index, recording and recordPath are shared between them, and stopRecording
 * stores recordPath on the question at index. After the last question, a READ progress event is
 * posted on EventBus and the result screen opens with step 1.
 */
package com.melnodex.games.aiword.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.NonNull;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.Ques;
import com.melnodex.games.aiword.ui.view.RecordAudioController;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.model.BookPair;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.ui2.PermissionHintDialog;

import app.util.AudioPlayer;
import app.path.PathUtils;
import app.util.PictureBookHolder;
import app.util.Recorder;
import app.util.ToastUtil;

public class BookQuestionActivity extends BaseActivity implements RecordAudioController.RecordListener {

    public RecordAudioController recordCtrl;
    /**
     * Position of the question on screen; it only moves forward, up to size - 1.
     */
    public int index = 0;
    public TextView questionText;
    public ImageView audioButton;
    public PictureBook book;
    /**
     * True between a successful recorder start and stopRecording; it decides whether the record
     * button starts or stops.
     */
    public boolean recording = false;
    /**
     * Path of the current or latest recording, copied onto the question when recording stops.
     */
    public String recordPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_question);
        book = PictureBookHolder.getPictureBook();

        recordCtrl = findViewById(R.id.record_ctrl);
        recordCtrl.setListener(this);
        recordCtrl.setBigIcon();

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        questionText = findViewById(R.id.tv_question);
        audioButton = findViewById(R.id.iv_question_audio);

        // Guarantees a list so size checks work for a book without questions; with an empty list
        // showQuestion shows nothing.
        if (book.ques == null) book.ques = new ArrayList<>();

        showQuestion();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public final void showQuestion(){
        // Resets the controller to its prepare state, autoplays the audio and rebinds the replay
        // button; the listener keeps this question object, not index.
        if (index < book.ques.size()) {
            recordCtrl.setRecordStatus(RecordAudioController.RecordStatus.Prepare, true);
            Ques question = book.ques.get(index);
            AudioPlayer.getInstance().play(question.audio);
            questionText.setText(question.text);
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioPlayer.getInstance().play(question.audio);
                }
            });
        }
    }

    @Override
    public void onRecordClick() {
        if (recording) {
            stopRecording();
        } else {
            checkPermissionAndRecord();
        }
    }

    public final void checkPermissionAndRecord(){
        // Any playing audio stops before recording, whether or not permission is already held.
        AudioPlayer.getInstance().stop();
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            // Without permission, a hint dialog comes first, and the system request happens only
            // after the user agrees.
            PermissionHintDialog.showIfNeeded(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    new PermissionHintDialog.OnAgreedListener() {
                        @Override
                        public void onAgreed() {
                            XXPermissions.with(getPermissionHost(BookQuestionActivity.this))
                                    .permission(Manifest.permission.RECORD_AUDIO)
                                    .request(new OnPermissionCallback() {

                                        @Override
                                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                            // Recording starts only when every requested
                                            // permission was granted.
                                            if (allGranted) {
                                                invokeStartRecording(BookQuestionActivity.this);
                                            }
                                        }

                                        @Override
                                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                            if (doNotAskAgain) {
                                                // 使用 doNotAskAgain 判断是请求到了权限是被拒绝了，还是请求到了权限是被永久拒绝了
                                                // called startPermissionActivity
                                                XXPermissions.startPermissionActivity(getPermissionActivity(BookQuestionActivity.this), permissions);
                                            } else {
                                                ToastUtil.showShortToast("需要同意录音权限，才能正常录音。");
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    public static void invokeStartRecording(BookQuestionActivity activity) {
        activity.startRecording();
    }

    public final void startRecording(){
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().play("");
        // Answers go under the app's external files directory in record_audio/question/<book id>/,
        // each named by a random UUID with .m4a, so new answers do not overwrite older files.
        String externalPath = App.getInstance().getExternalFilesDir(null).getAbsolutePath();
        String path = PathUtils.join(externalPath, "record_audio/question/" + PictureBookHolder.getPictureBook().bid);
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        path = PathUtils.join(path, UUID.randomUUID().toString() + ".m4a");
        recordPath = path;
        // The flag and controller switch to recording only after the recorder has started. On an
        // exception, the recorder is released and they stay as they were.
        try {
            Recorder.startRecording(recordPath);
            recording = true;
            recordCtrl.startRecording();
        } catch (Exception e) {
            Recorder.stopRecording();
            ToastUtil.showShortToast("录音失败，请重试。");
        }
    }

    /**
     * Both return the inherited activity field, which serves as host for the permission request
     * and the settings page.
     */
    public static AppCompatActivity getPermissionHost(BookQuestionActivity activity) {
        return activity.activity;
    }

    public static AppCompatActivity getPermissionActivity(BookQuestionActivity activity) {
        return activity.activity;
    }

    public final void stopRecording(){

        Recorder.stopRecording();
        recording = false;
        // The path is saved on the question shown, replacing any earlier answer for it, and the
        // controller is told whether this was the last question.
        book.ques.get(index).record = recordPath;
        recordCtrl.stopRecording(index == book.ques.size() -1);
    }

    @Override
    public void onPlayClick() {
        Ques ques = book.ques.get(index);
        // Plays only when a path was saved and that file is still on disk.
        if (!TextUtils.isEmpty(ques.record) && new File(ques.record).exists()) {
            AudioPlayer.getInstance().playPath(ques.record);
        }
    }

    @Override
    public void onNextClick() {
        AudioPlayer.getInstance().stop();
        Log.i("onRecordOkClicked", "" + index);
        // Before the last question, show the next one. On the last, post READ progress for the
        // book, open the result screen at step 1 and close this one.
        if (index < book.ques.size() - 1) {
            index++;
            showQuestion();
        } else {
            EventBus.getDefault().post(new BookPair(BookProgress.READ, PictureBookHolder.getPictureBook()));
            Intent intent = new Intent(activity, BookProgressResultActivity.class);
            intent.putExtra("step", 1);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFinishClick() {
        AudioPlayer.getInstance().stop();
        Log.i("onRecordOkClicked", "" + index);
        if (index < book.ques.size() - 1) {
            index++;
            showQuestion();
        } else {
            EventBus.getDefault().post(new BookPair(BookProgress.READ, PictureBookHolder.getPictureBook()));
            Intent intent = new Intent(activity, BookProgressResultActivity.class);
            intent.putExtra("step", 1);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any recording still running when the screen goes away.
        Recorder.stopRecording();
        AudioPlayer.getInstance().play("");
    }

    @Override
    public void onTimeout() {
        // The controller's time limit ends recording as a second tap would, saving the path.
        stopRecording();
    }
}
