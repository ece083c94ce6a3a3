/*
 * Wraps an Android MediaPlayer as a player that follows both the actual playback state and the
 * state the caller asked for. openVideo needs a URI, a SurfaceHolder or Surface, and a Context. It
 * builds a new MediaPlayer, attaches the listener objects and calls prepareAsync. The inner
 * listener classes then update the shared fields and forward each event to playerListener. The
 * control methods act on the player only in a playback state; otherwise they just record
 * targetState or a pending seek for later.
 */
package com.melnodex.video.player.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

import app.log.AppLogger;

@SuppressLint("NewApi")
public final class SystemVideoPlayer extends BasePlayer implements MediaController.MediaPlayerControl {
	public final static String TAG = "SystemVideoPlayer";
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_PLAYING = 4;
	public static final int STATE_COMPLETED = 5;

	public Context context;
	public SurfaceHolder surfaceHolder = null;
	public Surface surface = null;
	public int playState = STATE_IDLE;
	/**
	 * The state the caller last requested, kept apart from playState so a request made before
	 * preparation finishes is not lost.
	 */
	public int targetState = STATE_IDLE;
	public boolean autoPlay = true;
	public Uri uri;
	/**
	 * Seek target in milliseconds, stored while the player cannot seek yet; 0 means no pending
	 * seek.
	 */
	public int pendingSeekPosition;
	/**
	 * Cached duration in milliseconds; -1 means unknown.
	 */
	public int duration;
	public int bufferPercent;
    public int videoWidth;
    public int videoHeight;
    /**
     * Set when an error was not consumed. It makes the completion callback that follows that error
     * run as a real completion.
     */
    public boolean hasError = false;
	// 视频seek能力判断属性
	public boolean canPause, canSeekBackward, canSeekForward;

	public SystemVideoPlayer() {

	}

	public static SystemVideoPlayer newInstance() {
		SystemVideoPlayer systemVideoPlayer = new SystemVideoPlayer();
		return systemVideoPlayer;
	}

	public int getTargetState() {
		return targetState;
	}
	
	public final boolean isInPlaybackState()
	{		
		// True from PREPARED onward (PREPARED, PAUSED, PLAYING, COMPLETED), so calls that would
		// fail on an unprepared player are skipped.
		return (mediaPlayer != null && playState != STATE_ERROR && playState != STATE_IDLE && playState != STATE_PREPARING);
	}
	
	public boolean isSameContext(Context ctx)
	{
		// Compares by reference, so an equal but different Context counts as different.
		if(context == null || context != ctx)
			return false;
		return true;
	}

	public final void openVideo() {
		// With no source, display target or context there is nothing to open, so the call does
		// nothing; setters call it again once the missing piece arrives.
		if (uri == null 
				|| (surfaceHolder==null&&surface==null)
				|| context == null)
		{
			return;
		}
		// Drops any previous player but keeps targetState, so a play request made before this call
		// survives reopening.
		release(false);
		try{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);

			// Resets the cache so getDuration reads the new source once it is prepared.
			duration = -1;
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			mediaPlayer.setOnErrorListener(errorListener);

			bufferPercent = 0;
			mediaPlayer.setDataSource(context, uri);
			// 优先使用SurfaceHolder显示视频，否则使用Surface
            if(surfaceHolder!=null){
                mediaPlayer.setDisplay(surfaceHolder);
            }else
                mediaPlayer.setSurface(surface);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// A listener set after this call does not reach the current player; it applies from
			// the next openVideo.
			if(seekCompleteListener!=null)
				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			mediaPlayer.prepareAsync();
			playState = STATE_PREPARING;
			notifyPlayState(STATE_PREPARING);
		} catch (IOException ex) {
			Log.w(TAG, "Unable to open content: " + uri, ex);
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyPlayState(STATE_ERROR);
			// Sends the failure through the normal error path so playerListener hears it too;
			// mediaPlayer may still hold the half-set-up player here.
			errorListener.onError(mediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "Unable to open content: " + uri, ex);
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyPlayState(STATE_ERROR);
			errorListener.onError(mediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (Exception e) {
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyPlayState(STATE_ERROR);
			errorListener.onError(mediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}
	
	public class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			playState = STATE_PREPARED;
			AppLogger.debug(TAG, "onPrepared, set play state : prepared");
			notifyPlayState(playState);

			// All three seek abilities are set to true on every prepare; no per-stream check is
			// made.
			canPause = canSeekBackward = canSeekForward = true;
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (playerListener != null)
				playerListener.onPrepared(SystemVideoPlayer.this);
		}
	}
	
	public class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
            int dur = getDuration();
            AppLogger.debug(TAG, "onCompletion, 收到播放完毕的通知, curpos:"+getCurrentPosition()+",duration:"+dur);
            // A completion that arrives more than 10 seconds before the end is reported as an IO
            // error and leaves playState as is. For example, a stop at 50000 ms of 120000 ms is
            // reported as an error. After an unconsumed error, hasError skips this test so
            // playback truly completes.
            if(getDuration() - getCurrentPosition() > 10*1000 && !hasError){
                AppLogger.debug(TAG, "onCompletion, 收到播放完毕的通知,但是没到真正的尾部，当做IO错误处理, 以便可以继续缓冲在线资源");
                if (playerListener != null)
                    playerListener.onError(SystemVideoPlayer.this,android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                return;
            }
			playState = STATE_COMPLETED;
			AppLogger.debug(TAG, "onCompletion listener, set play state : completed");
			notifyPlayState(playState);
			targetState = STATE_COMPLETED;

			if (playerListener != null)
				playerListener.onCompletion(SystemVideoPlayer.this);
		}
		
	}
	
	public class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			AppLogger.debug(TAG, "onError: " + what + "," + extra);
			// The pair (-1, 0) is consumed and returns true with no change to state. This includes
			// nothing sent from openVideo, which passes MEDIA_ERROR_UNKNOWN.
			if(what == -1 && extra == 0)
			{
				AppLogger.debug(TAG, "onError 1, return true");
				return true;
			}
			playState = STATE_ERROR;
			notifyPlayState(playState);
			AppLogger.debug(TAG, "onError, set play state : error");
			targetState = STATE_ERROR;
            // If playerListener handles the error, returning true tells MediaPlayer not to go on
            // to the completion callback.
            if(playerListener!=null && playerListener.onError(SystemVideoPlayer.this,what,extra)){
                AppLogger.debug(TAG, "onError 2, return true");
                return true;
            }
            AppLogger.debug(TAG, "onError 3, return false, will cause oncompletion");
            // Returning false makes MediaPlayer call the completion listener next; this flag lets
            // that call finish as a real completion.
            hasError = true;
            return false;
		}
	}
	
	public class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
			if (playerListener != null)
				playerListener.onBufferUpdate(SystemVideoPlayer.this, percent);
		}
		
	}
	
	public class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Reads the size back from the player instead of trusting the arguments, which are
			// still forwarded unchanged.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (playerListener != null)
				playerListener.onVideoSizeChanged(SystemVideoPlayer.this, width, height);
		}
	}
	
	/**
	 * Fits a wanted size to a measure spec. For example, a size of 800 with AT_MOST 600 gives 600,
	 * EXACTLY 600 gives 600, and UNSPECIFIED gives 800.
	 */
	public int resolveSize(int size, int measureSpec) {
		switch (View.MeasureSpec.getMode(measureSpec)) {
		case View.MeasureSpec.AT_MOST:
			return Math.min(size, View.MeasureSpec.getSize(measureSpec));
		case View.MeasureSpec.EXACTLY:
			return View.MeasureSpec.getSize(measureSpec);
		default:
			return size;
		}
	}
	
	//*************   public interface **********************//
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l){
		seekCompleteListener = l;
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
        // A new surface reopens the source on it; null tears the player down because it has
        // nowhere to draw.
        if(surface!=null){
            openVideo();
        }else
            this.stop();
	}

	public void setContext(Context ctx) {
		context = ctx;
	}
	
	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}
	
	public void setVideoURI(Uri uri) {
		this.uri = uri;
		// Clears any seek queued for the previous source before opening the new one.
		pendingSeekPosition = 0;
		openVideo();
	}
	
	public void stopPlayback() {
		release(true);
	}
	
	@Override
	public int getVideoHeight() {
		return videoHeight;
	}
	
	@Override
	public int getVideoWidth() {
		return videoWidth;
	}
	
	// ***************   MediaPlayerControl interface ****************//
	@Override
	public boolean canPause() {
		return canPause;
	}
	
	@Override
	public boolean canSeekBackward() {
		return canSeekBackward;
	}
	
	@Override
	public boolean canSeekForward() {
		return canSeekForward;
	}
	
	@Override
	public int getAudioSessionId() {
		return 0;
	}
	
	@Override
	public int getBufferPercentage() {
		// Returns the last value reported by the buffering callback while a player exists, and 0
		// otherwise.
		if (mediaPlayer != null) {
			return bufferPercent;
		}
		return 0;
	}
	
	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}

		return 0;
	}
	
	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			// Only a positive value is cached, so a 0 or -1 from an unready player is read again
			// on the next call.
			if (duration > 0) {
				return duration;
			}
			duration = mediaPlayer.getDuration();
			return duration;
		}
		// Outside a playback state the cache is reset, so a later source is never given a stale
		// length.
		duration = -1;
		return duration;
	}
	
	@Override
	public boolean isPlaying() {
		return (isInPlaybackState() && mediaPlayer.isPlaying());
	}

	@Override
	public void pause() {
		// playState becomes PAUSED only if the player was actually playing, but targetState always
		// records the request.
		if (isInPlaybackState()) {
			if (mediaPlayer.isPlaying()){
				try{
					mediaPlayer.pause();
				}catch (Exception ex)
				{
					ex.printStackTrace();
				}
				playState = STATE_PAUSED;
				AppLogger.debug(TAG, "pause, set play state : paused");
				notifyPlayState(playState);
			}
		}
		targetState = STATE_PAUSED;
	}
	
	@Override
	public void resume() {
		this.start();
	}
	
	@Override
	public void seekTo(int pos) {
		// In a playback state the seek runs now and any pending value is cleared; otherwise pos
		// waits for start. A pos of 0 stored this way reads as no seek.
		if (isInPlaybackState()) {
			try{
				mediaPlayer.seekTo(pos);
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
			pendingSeekPosition = 0;
		} else {
			pendingSeekPosition = pos;
		}
	}
	
	@Override
	public void start() {
		if (isInPlaybackState()) {
			// Applies a seek queued before preparation, before playback begins.
			if (pendingSeekPosition > 0) {
				seekTo(pendingSeekPosition);
			}

			try{
				mediaPlayer.start();
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Set to PLAYING even when start threw, since the exception is only printed.
			playState = STATE_PLAYING;
			AppLogger.debug(TAG, "start play, set play state : playing");
			notifyPlayState(playState);
		}
		targetState = STATE_PLAYING;
	}
	
	@Override
	public void setDisplay(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
        if(surfaceHolder!=null){
            openVideo();
        }else
            this.stop();
	}
	
	@Override
	public boolean play(String link) {
        // Tears down the old player and state before the new path is opened. Because preparation
        // is async, the start that follows usually only sets targetState.
        reset();
		setVideoPath(link);
		start();
		return true;
	}
	
	@Override
	public void stop() {
		release(true);
	}

	@Override
	public void reset(){
        hasError = false;
		stopPlayback();
		clearState(true);
	}
	
	/**
	 * When cleartargetstate is false the caller's request is kept. openVideo uses this so a reopen
	 * does not forget that play was asked for.
	 */
	public final void release(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            // stop and release are guarded separately, so a failed stop still releases the player
            // and the reference is always cleared.
            try{
                mediaPlayer.stop();
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                mediaPlayer.release();
            }catch(Exception e){
            }
            mediaPlayer = null;
			// State changes and notifications happen only when a player existed, so repeated calls
			// send no more idle notices.
			playState = STATE_IDLE;
			if (cleartargetstate)
				targetState = STATE_IDLE;
            AppLogger.debug(TAG, "release, set play state : idle");
			notifyPlayState(playState);
		}
	}



	/**
	 * Field initializers run before the constructor body, so these listener objects exist by the
	 * time openVideo attaches them.
	 */
	public MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new BufferingUpdateListener();
	
	public MediaPlayer.OnCompletionListener completionListener = new CompletionListener();
	
	public MediaPlayer.OnErrorListener errorListener = new ErrorListener();

	public MediaPlayer mediaPlayer = null;
	public MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();
	public MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new VideoSizeChangedListener();
    public MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
}
