/*
 * A splash overlay that inflates its own layout, shows a loading animation and a title, and runs a
 * short countdown driven by a CountdownTimer. showAd starts the sequence. Each timer tick lowers
 * remainingSeconds, and that field also tells isCounting whether a countdown is live. When the
 * count passes zero, the tick stops the timer, reports a timeout to the listener, then runs at
 * most one callback queued through runAfterAd. Callers can pause and resume the countdown, and can
 * switch the title bar and its padding on or off.
 */
package com.melnodex.video.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Converter;
import app.util.ScreenUtils;
import app.global.AppHolder;
import app.log.AppLogger;
import timer.CountdownTimer;
import ui.ViewUtil;

import com.melnodex.ui.widget.DuoImageView;

import soldaren.duovideolib.R;

public class VideoSplashAdView extends RelativeLayout {
    public interface AdListener {
        void onAdEvent(String afData);

        void onAdTimeout();

        void onAdClose();
    }

    private View mainLayout = null;
    private View titleLayout = null;
    public static final String AD_EVENT_TAG = "GDT_AD_EVENT";
    public static final String AD_SHOW = "ad_show";
    public static final String AD_CLICK = "ad_click";

    private Converter<Object> afterAdCallback = null;

    public VideoSplashAdView(Context context) {
        this(context, null);
    }

    CountdownTimer.PlayTimerListener timerListener = new CountdownTimer.PlayTimerListener() {
        @Override
        public void onTick() {
            // Example from showAd: the count goes 2, 1, 0, -1, so the ad ends on the third tick.
            // Listener timeout comes before the queued callback.
            remainingSeconds--;
            AppLogger.debug("devuser", "展示广告剩余时间:" + remainingSeconds);
            // the countdown runs one tick past zero before the ad ends
            if (remainingSeconds <= -1) {
                countdownTimer.stop();
                if (listener != null) {
                    listener.onAdTimeout();
                }
                onAdFinished();
            }
        }
    };
    private long tickInterval = 1000;
    CountdownTimer countdownTimer = new CountdownTimer(timerListener);

    /**
     * -1 means idle: no countdown has started, or the last one has ended.
     */
    private int remainingSeconds = -1;

    /**
     * Holds at most one callback. A new call replaces any pending one. With no countdown running,
     * the callback runs at once with null arguments.
     */
    public void runAfterAd(Converter<Object> callback) {
        AppLogger.debug("devuser", "doAfterAd");

        if (callback == null)
            return;
        afterAdCallback = null;
        if (!isCounting()) {
            callback.convert(null, null);
        } else {
            afterAdCallback = callback;
        }
    }

    /**
     * Only hides the view and stops the loading animation. A running countdown keeps ticking and
     * will still fire the timeout.
     */
    public void hide() {
        setVisibility(View.GONE);
        setLoadingVisible(false);
    }

    private int adType;
    private Context context;
    private AdListener listener = null;
    private TextView titleView = null;
    private TextView infoView = null;
    private DuoImageView adImageView = null;
    private TextView skipView = null;
    private TextView tipView;

    public VideoSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gdt_view, this);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        mainLayout = findViewById(R.id.main_layout);
        titleView = findViewById(R.id.item_title_tv);
        titleLayout = findViewById(R.id.title_layout);
    }

    /**
     * True while remainingSeconds is 0 or more. The field starts at -1, so it is false before any
     * countdown has started, and it turns false again on the tick that takes the count to -1.
     */
    public boolean isCounting() {
        return remainingSeconds >= 0;
    }

    /**
     * Stops ticks but keeps remainingSeconds, so isCounting stays true and resumeCountdown
     * continues from the same count.
     */
    public void pauseCountdown() {
        if (countdownTimer != null && isCounting()) {
            countdownTimer.stop();
        }
    }

    /**
     * Discards any callback queued by runAfterAd, so a caller that wants one after resuming must
     * queue it again after this call.
     */
    public void resumeCountdown() {
        if (countdownTimer != null && isCounting()) {
            afterAdCallback = null;
            countdownTimer.start(1000l);
        }
    }

    /**
     * Order: loading animation, title, then a 2-second count, and only then the view becomes
     * visible.
     */
    public boolean showAd(String title, int bgPicId, int adDuration, boolean forceShow) {
        showLoading();
        setTitle(title);
        startCountdown(2);
        setVisibility(View.VISIBLE);

        return false;
    }

    /**
     * Does nothing unless the layout has the loading image and its drawable is an
     * AnimationDrawable.
     */
    private void setLoadingVisible(boolean isLoading) {
        ImageView loadingView = findViewById(R.id.no_ad_loading);
        if (loadingView != null && loadingView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
            if (isLoading) {
                loadingView.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                loadingView.setVisibility(View.GONE);
                animationDrawable.stop();
            }
        }
    }

    private void showLoading() {
        setLoadingVisible(true);
    }

    /**
     * Setting the count before start means isCounting is already true if a tick or runAfterAd
     * follows immediately.
     */
    private void startCountdown(int adDuration) {
        remainingSeconds = adDuration;
        countdownTimer.start(tickInterval);
    }

    public void showTitle() {
        titleLayout.setVisibility(VISIBLE);
        // 20 dp converted to pixels, applied to left, top and right. The bottom stays 0.
        int padding0dp = ScreenUtils.dpToPx(AppHolder.getApplication(), 20.0F);
        mainLayout.setPadding(padding0dp, padding0dp, padding0dp, 0);

    }

    public void hideTitle() {
        titleLayout.setVisibility(GONE);
        mainLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Clears the callback after running it, so it runs only once per countdown.
     */
    private void onAdFinished() {
        AppLogger.debug("devuser", "workAfterAd");
        if (afterAdCallback != null) {
            afterAdCallback.convert(null, null);
            afterAdCallback = null;
        }
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        ViewUtil.setText(this, R.id.item_title_tv, title);
    }
}
