/*
 * Shared base for the app's activities. It pins the font scale, sets a transparent light status
 * bar, offers empty, error and progress overlays, and pauses and resumes the shared AudioPlayer
 * with the activity lifecycle. Subclasses change its behaviour by overriding hooks such as
 * isFullScreen, isImmersiveEnabled, getContentContainer and onRetry. Each overlay is inflated and
 * added to getContentContainer() on its first show; after that it is only toggled between VISIBLE
 * and GONE. onPause and onResume also sum the time spent in the foreground into foregroundTime.
 */
package com.melnodex.games.aiword.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AudioPlayer;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import com.melnodex.games.aiword.R;
import com.umeng.socialize.UMShareAPI;

public class BaseActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    public View progressView;
    public View emptyView;
    public View errorView;
    /**
     * Set to this in onCreate and null before then.
     */
    public AppCompatActivity activity;
    /**
     * Whether audio was playing when the activity last paused; onResume reads it and then clears
     * it.
     */
    public boolean musicPlaying = false ;
    /**
     * elapsedRealtime value in milliseconds taken at the last onResume.
     */
    public long resumeTime;
    /**
     * Total milliseconds across completed resume-to-pause spans; a span still running is not
     * counted.
     */
    public long foregroundTime=0 ;

    public boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isImmersiveEnabled() {
        return true;
    }

    /**
     * By default overlays are added to the decor view, so they cover the whole window;
     * ToolbarActivity overrides this to keep them below its toolbar.
     */
    public ViewGroup getContentContainer() {
        return (ViewGroup) getWindow().getDecorView();
    }

    public void onShow() {

    }

    /**
     * Called when the error overlay is tapped; subclasses override it to reload.
     */
    public void onRetry() {
    }

    public void onHide() {

    }

    /**
     * Both branches ask for dark status bar icons; the full-screen branch also lets content extend
     * under the status bar. The window background is then set to opaque white.
     */
    public void setupStatusBar() {
        if (isFullScreen()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }


    /**
     * The first call inflates the overlay, centres it and pushes it down by the status bar height;
     * later calls only make the same view visible again.
     */
    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
            layoutParams.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(layoutParams);
            getContentContainer().addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * The text is set only when the overlay is first built; if an empty view already exists,
     * resourceId is not applied and the earlier text stays.
     */
    public void showEmptyViewWithText(int resourceId) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
            TextView textView = emptyView.findViewById(R.id.tv_empty);
            textView.setText(resourceId);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
            layoutParams.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(layoutParams);
            getContentContainer().addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    



    public void showEmptyViewWithFlag(boolean topBar) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
            layoutParams.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(layoutParams);
            getContentContainer().addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The error overlay fills the container and is built once; a tap anywhere on it calls onRetry.
     * Hiding it keeps the view and its listener for the next show.
     */
    public void showErrorView() {
        if (errorView == null) {
            errorView = LayoutInflater.from(this).inflate(R.layout.view_error, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            errorView.setLayoutParams(layoutParams);
            getContentContainer().addView(errorView);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty click listener makes the full-size progress overlay clickable, so it absorbs taps
     * and blocks the views beneath while it is visible.
     */
    public void showProgressView() {
        if (progressView == null) {
            progressView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            progressView.setLayoutParams(layoutParams);
            getContentContainer().addView(progressView);
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }



    public void showToastRes(int res) {
        ToastUtil.showShortToast(res);
    }

    public void showToast(String text) {
        ToastUtil.showShortToast(text);
    }

    public void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }



    /**
     * applyOverrideConfiguration must run before the activity first uses its resources, which is
     * why this is done here rather than in onCreate.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (newBase == null) {
            return;
        }
        // keep text size independent of the system font scale
        Configuration override = new Configuration();
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // This class and ToolbarActivity both return true, so the status bar is set up unless a
        // subclass opts out.
        if (isImmersiveEnabled()) {
            setupStatusBar();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the share SDK state held for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The playing state must be read before pause(); read afterwards it would be false, and
        // onResume would never restart the audio.
        musicPlaying =AudioPlayer.getInstance().isPlaying() ;
        AudioPlayer.getInstance().pause() ;
        // Example: resumed at 10,000 ms and paused at 25,000 ms adds 15,000 to foregroundTime.
        foregroundTime +=(SystemClock.elapsedRealtime() -resumeTime) ;
        Log.i("onPause" , "11111") ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only audio that this activity paused, then clears the flag so it does not carry
        // past this resume.
        if(musicPlaying){
            AudioPlayer.getInstance().start() ;
        }
        musicPlaying =false ;
        // Start of the next foreground span; elapsedRealtime is monotonic, so changing the wall
        // clock cannot make the span negative.
        resumeTime= SystemClock.elapsedRealtime() ;
    }

    /**
     * value sets the whole window's opacity, from 0 (transparent) to 1 (opaque).
     */
    public void setWindowAlpha(float value) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = value;
        getWindow().setAttributes(params);
    }







}
