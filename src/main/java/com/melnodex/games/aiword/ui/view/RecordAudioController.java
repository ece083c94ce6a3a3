/*
 * A compound control for recording a sentence read aloud. It inflates view_record_controller,
 * routes clicks on its children through onClick and forwards them to a RecordListener.
 * setRecordStatus chooses which buttons and animations show for each RecordStatus stage.
 * startRecording enters RECORDING and starts a 20 ms Timer whose RecordTickTask advances elapsed
 * and the circular progress; once elapsed passes maxRecordTime, the timer is cancelled and
 * onTimeout is called. stopRecording enters END and shows either the next or the finish button.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.games.aiword.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.Timer;
import java.util.TimerTask;

import app.util.ShareHelper;

public class RecordAudioController extends ConstraintLayout implements View.OnClickListener {
    public ImageView playOrPauseButton;
    public ImageView recordButton;
    public CircularProgressIndicator progressIndicator;
    public ImageView nextButton;
    public ImageView finishButton;
    public ImageView leftAnimView;
    public ImageView rightAnimView;
    /**
     * Recording limit in milliseconds; RecordTickTask divides elapsed by it.
     */
    public int maxRecordTime = 1000 * 60;  // 默认60s
    /**
     * Milliseconds since startRecording, incremented on the timer thread and read on the UI
     * thread.
     */
    public int elapsed = 0;
    public RecordListener listener;
    /**
     * Null before the first startRecording and after cancelTimer; stopRecording cancels it but
     * keeps the reference.
     */
    public Timer timer;

    public RecordAudioController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public RecordAudioController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public RecordAudioController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordAudioController(@NonNull Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's views become children of this ConstraintLayout,
        // which the findViewById calls below rely on.
        inflater.inflate(R.layout.view_record_controller, this, true);
        playOrPauseButton = findViewById(R.id.iv_play_or_pause);
        recordButton = findViewById(R.id.iv_record_audio);
        progressIndicator = findViewById(R.id.progress_record);
        nextButton = findViewById(R.id.iv_next_page);
        finishButton = findViewById(R.id.iv_book_read_ok);
        leftAnimView = findViewById(R.id.iv_anim_recording_left);
        rightAnimView = findViewById(R.id.iv_anim_recording_right);

        playOrPauseButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        progressIndicator.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Prepare hides every control this method manages; the record button keeps its layout
        // visibility and starts bouncing.
        setRecordStatus(RecordStatus.Prepare, false);
        ShareHelper.bounceView(recordButton);
    }

    /**
     * 停止并释放计时器。
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startRecording() {
        setRecordStatus(RecordStatus.RECORDING, false);
        // Cancelling first means a restart never leaves an earlier timer ticking beside the new
        // one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Ticks start after 20 ms and repeat every 20 ms. The bounce is stopped and the scale
        // reset because the animation can leave the button scaled.
        timer.schedule(new RecordTickTask(), 20, 20);
        elapsed = 0;
        ShareHelper.cancelAnimation(recordButton);
        recordButton.setScaleX(1);
        recordButton.setScaleY(1);
    }

    /**
     * @param isLastSentence 是否为最后一句
     */
    public void stopRecording(boolean isLastSentence) {
        setRecordStatus(RecordStatus.END, isLastSentence);
        if (timer != null) {
            timer.cancel();
        }
    }

    public RecordListener getListener() {
        return listener;
    }

    public int getMaxRecordTime() {
        return maxRecordTime;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener is set. The progress indicator has a click listener
        // but no case here, so tapping it does nothing.
        switch (v.getId()) {
            case R.id.iv_play_or_pause:
                if (listener != null)
                    listener.onPlayClick();
                break;
            case R.id.iv_record_audio:
                if (listener != null)
                    listener.onRecordClick();
                break;
            case R.id.iv_next_page:
                if (listener != null)
                    listener.onNextClick();
                // Moving to the next page restarts the record button's bounce for the new
                // sentence.
                ShareHelper.bounceView(recordButton);
                break;
            case R.id.iv_book_read_ok:
                if (listener != null)
                    listener.onFinishClick();
                break;
        }
    }

    public void setBigIcon() {
        nextButton.setImageResource(R.drawable.next_big);
    }

    public void setLastPage() {
        nextButton.setVisibility(GONE);
        finishButton.setVisibility(VISIBLE);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setMaxRecordTime(int recordTime) {
        // The limit is never below 60 s.
        this.maxRecordTime = Math.max(recordTime, 60 * 1000);
    }

    public void setRecordStatus(RecordStatus status, boolean isLastSentence) {
        switch (status) {
            case Prepare:
                playOrPauseButton.setVisibility(GONE);
                // ProgressBar's setProgress(int, boolean) exists from API 24; older versions fall
                // back to the non-animating overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressIndicator.setProgress(0, false);
                } else {
                    progressIndicator.setProgress(0);
                }
                progressIndicator.setVisibility(GONE);
                nextButton.setVisibility(GONE);
                finishButton.setVisibility(GONE);
                leftAnimView.setVisibility(GONE);
                rightAnimView.setVisibility(GONE);
                break;
            case RECORDING:
                playOrPauseButton.setVisibility(GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressIndicator.setProgress(0, false);
                } else {
                    progressIndicator.setProgress(0);
                }
                progressIndicator.setVisibility(VISIBLE);
                nextButton.setVisibility(GONE);
                finishButton.setVisibility(GONE);
                leftAnimView.setVisibility(VISIBLE);
                rightAnimView.setVisibility(VISIBLE);
                // The casts require the layout to give both animation views AnimationDrawable
                // images; any other drawable throws ClassCastException.
                AnimationDrawable left = (AnimationDrawable) leftAnimView.getDrawable();
                AnimationDrawable right = (AnimationDrawable) rightAnimView.getDrawable();
                left.start();
                right.start();
                break;
            case END:
                playOrPauseButton.setVisibility(VISIBLE);
                playOrPauseButton.setImageResource(R.drawable.ic_play_audio);
                progressIndicator.setVisibility(GONE);
                // The last sentence gets the finish button in place of next.
                if (isLastSentence) {
                    nextButton.setVisibility(GONE);
                    finishButton.setVisibility(VISIBLE);
                } else {
                    nextButton.setVisibility(VISIBLE);
                    finishButton.setVisibility(GONE);
                }
                leftAnimView.setVisibility(GONE);
                rightAnimView.setVisibility(GONE);
                break;
        }
    }

    public class RecordTickTask extends TimerTask {

        @Override
        public void run() {
            // elapsed is advanced before posting, so the UI runnable reads whatever value it holds
            // when it runs.
            elapsed += 20;
            post(new Runnable() {
                @Override
                public void run() {
                    // Example: elapsed 15000 with a limit of 60000 gives 0.25, shown as 25 on the
                    // indicator's 0-100 scale.
                    float progress = (float) elapsed / maxRecordTime;
                    Log.i("progress", "" + progress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressIndicator.setProgress((int) (progress * 100), true);
                    } else {
                        progressIndicator.setProgress((int) (progress * 100));
                    }

                    // onTimeout fires once: the timer stops with it.
                    if (elapsed > maxRecordTime && timer != null) {
                        cancelTimer();
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    }
                }
            });
        }
    }

    /**
     * Every callback arrives on the UI thread: clicks come from onClick, and onTimeout comes from
     * a runnable posted to this view.
     */
    public interface RecordListener {
        void onRecordClick();

        void onPlayClick();

        void onNextClick();

        void onFinishClick();

        void onTimeout();
    }

    public enum RecordStatus {
        Prepare,  // 准备录音
        RECORDING,  // 正在录音
        END  // 录音已结束，显示下一页按钮。
    }
}
