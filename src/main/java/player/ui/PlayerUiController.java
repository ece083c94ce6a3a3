/*
 * Drives the video player's overlay. It inflates the control layout, wires up its buttons, seek
 * bar, playlist and star strip, and reflects player events on screen. The host reports playback
 * through onPlayStateChanged, which maps each PlayState onto the integer display states applied by
 * setPlayState: 1 shows the splash ad, 2 is playing, 5 shows buffering tips and 6 shows the error
 * page with an auto-next countdown. Taps call togglePlayPause, which moves the video view between
 * full size and a scaled box measured once by calculateVideoLayout, with uiState tracking hidden,
 * shown and animating. Scroll gestures become seek or volume changes, and a tick timer hides the
 * overlay during playback.
 */
package player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.VerticalSeekBar;
import com.melnodex.video.ui.view.VideoSplashAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Locale;

import app.ui.BaseListAdapter;
import app.callback.Converter;
import app.callback.Filter;
import common.CollectionUtils;
import app.util.SystemUtils;
import app.util.ToastUtil;
import app.observer.ObserverCenter;
import app.observer.ObserverType;
import app.util.FileUtil;
import app.path.PathUtils;
import app.log.AppLogger;
import com.melnodex.games.aiword.App;
import app.model.DownloadRequest;
import app.model.ItemList;
import observer.ChangeObserver;
import player.PlayerManager;
import player.state.PlayState;
import app.storage.StoragePaths;
import android.text.TextUtils;
import tools.TickTimer;
import ui.ViewFinder;
import ui.ViewUtil;
import app.constants.ActionThrottle;
import app.util.ScreenUtils;
import app.util.FormatUtils;
import app.constants.ImageLoaderHelper;

import soldaren.duovideolib.R;

/**
 * Implements the player view contract and serves as the one click listener for the control
 * buttons; onClick dispatches on the view id.
 */
public class PlayerUiController implements MvView, View.OnClickListener {

	public static final int MODE_SEQUENTIAL_PLAY_PLACEHOLDER = 5;

	public static final int MODE_SHUFFLE_PLACEHOLDER = 7;

	/**
	 * Values of seekMode. GESTURE_DETECT waits for the first scroll to choose a direction and
	 * GESTURE_SEEK collects horizontal seek steps; GestureListener uses the bare literal 3 for the
	 * vertical volume mode.
	 */
	public static final int GESTURE_NONE = 0;

	public static final int GESTURE_DETECT = 1;

	public static final int GESTURE_SEEK = 2;

	public static final int GESTURE_MODE_4 = 4;

	/**
	 * Starting value of the error-page countdown. The tip counts down from 10 to 0 once a second,
	 * and playNext runs on the tick after it reads 0.
	 */
	public static final int NEXT_COUNTDOWN_SECONDS = 10;

	public static final int STATE_AD_PLACEHOLDER = 1;

	public static final int STATE_SHOWN = 2;

	public static final int STATE_HIDDEN = 3;

	/**
	 * Assigned in the constructor to the most recently built controller; release leaves it set.
	 */
	public static PlayerUiController instance;

	public static final String AD_SHORT_DURATION_KEY = "ad_duration_short_v2";
	public static final String AD_LONG_DURATION_KEY = "ad_duration_long_v2";

	/**
	 * Values passed to setPlayState and kept in displayState. setPlayState also uses 5 for
	 * buffering and 6 for the error page as bare literals.
	 */
	public static final int STATE_IDLE = 0;

	public static final int STATE_PREPARING = 1;

	public static final int STATE_PLAYING = 2;

	public static final int STATE_PAUSED = 3;

	public static final int STATE_COMPLETED = 4;

	/**
	 * 是否锁定屏幕
	 */
	public boolean locked;
	public VerticalSeekBar volumeBar;
	public PullAndLoadListView playlistView;
	public ImageView logoView;
	public TextView hintTextView;
	public ProgressBar loadingBar;
	public PlaylistAdapter playlistAdapter;
	/**
	 * touchListener feeds it every touch on controlLayout.
	 */
	public GestureDetector gestureDetector;
	/**
	 * Anchor of a horizontal seek drag; seekStep is measured from this x.
	 */
	public float gestureStartX;
	/**
	 * Anchor of a vertical volume drag. It moves forward after each applied volume step, so each
	 * step counts only new movement.
	 */
	public float gestureStartY;
	/**
	 * Stays null until setPlayerController is called, so every use checks it first.
	 */
	public VideoControl playerCallback;
	/**
	 * Holds the previous PlayState while onPlayStateChanged runs its switch, because it is
	 * assigned only after the switch; the BUFFERING case relies on this.
	 */
	public PlayState playState;
	public View titleLayout;
	public View controlsView;
	/**播放暂停按钮*/
	public DuoImageView playButton;
	/**下一首按钮*/
	public DuoImageView nextButton;
	public DuoImageView playModeButton;
	/**时间显示  播放中/总播放时间*/
	public TextView timeView;
	public SeekBar progressBar;
	/**锁定屏幕按钮*/
	public ImageView lockButton;

	/**播放状态观察者,实现播放列表改变方法*/
	public ChangeObserver playStateObserver = new ChangeObserver() {
		@Override
		public void onChanged(boolean arg0) {
			// Registered with ObserverCenter in the constructor and removed in release; only a
			// true flag reaches onPlaylistChanged.
			if (arg0) {
				onPlaylistChanged();
			}
		}
	};

	//单指监听器,用来进行播放器进度控制
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event goes to the gesture detector first, so scroll tracking is current by the
			// time release is handled.
			gestureDetector.onTouchEvent(event);
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			// On release or cancel, any horizontal seek collected during the drag is applied once.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				applySeekGesture();
			}
			// Returning true claims the gesture, so the later MOVE and UP events keep arriving
			// here.
			return true;
		}
	};

	public int selectedStarId = 0;
	/**
	 * Holds the stars shown in starsLayout, index-aligned with starImages so that selectStarItem
	 * can pair each id with its background view.
	 */
	public ItemList<DownloadRequest> episodes = new ItemList<DownloadRequest>();
	public ItemList<ImageView> starImages = new ItemList<ImageView>();

	/**
	 * Cleared the first time the playing state is applied while the player asks for controls on
	 * start, so that reveal happens only once per controller.
	 */
	public boolean autoStartPending = true;

	public int seekOffset = 0;
	/**
	 * True while the seek thumb is being dragged; updatePlayProgress ignores player positions
	 * during that time.
	 */
	public boolean seeking = false;
	/**播放进度改变监听器*/
	public SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			float duration = getDurationValue();
			if (duration > 0 && fromUser) {
				// While dragging, the progress is scaled to a time. For example, with a max of
				// 1000 and a duration of 200000, progress 250 gives 50000.
				if (seeking) {
					seekOffset = (int) (progress * duration / seekBar.getMax());
				} else if (seekOffset > 0) {
					seekOffset = progress;
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
			stopHideTimer();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek is computed and sent only when ActionThrottle allows this key within 500
			// ms. seeking is cleared in either case.
			if (ActionThrottle.allowWithinInterval("MainPlayUIController-onStopTrackingTouch", 500L)) {
				float duration = getDurationValue();
				// For example, progress 500 of 1000 with a duration of 180000 gives 90000. The
				// label is updated here, before the player reports the new position.
				int seekTime = (int) (seekBar.getProgress() * duration / seekBar.getMax());
				timeView.setText(String.format("%s/%s", FormatUtils.formatDurationMmSs(seekTime), FormatUtils.formatDurationMmSs((int) duration)));
				if (playerCallback != null) {
					// While seekPending is true, updatePlayProgress skips player positions.
					// hideBufferingTips and the playing state clear it.
					seekPending = playerCallback.seekTo(seekTime);
				}
			}
			seeking = false;
		}
	};

	/**
	 * Marks a drag as started and sends no seek.
	 */
	public SeekBar.OnSeekBarChangeListener silentSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	/**
	 * Created on first use by startHideTimer and reused after that.
	 */
	public TickTimer hideControlsTimer = null;
	/**
	 * The four offsets and videoScale are filled in by calculateVideoLayout. A videoOffsetX of 0
	 * means that calculation has not run yet.
	 */
	public int videoOffsetX = 0;
	public int videoRightOffset = 0;
	public int videoOffsetY = 0;
	public int videoBottomOffset = 0;
	public double videoScale = 1.0;
	public View endPageView = null;
	public TextView titleView = null;

	public boolean seekPending = false;
	/**缓冲提示*/
	public TextView bufferingTipsView = null;
	public TextView nextTipsView = null;
	public TickTimer nextTimer = null;
	public int nextCountdown = 0;

	/**
	 * Last non-zero position from updatePlayProgress; formatSeekTime measures from it.
	 */
	public int playPosition = 0;
	/**
	 * Cached duration. Zero or less means unknown, and getDurationValue then asks the player
	 * again.
	 */
	public int duration = 0;
	public int spareOffset = 0;
	public int spareCount = 0;
	public int seekMode = GESTURE_DETECT;
	public int currentVolume = 0;
	/**
	 * Seek distance in seconds, one per 10 pixels of horizontal drag.
	 */
	public int seekStep = 0;
	/**
	 * Set on the first ADSHOW or PLAYING state. Until then, a horizontal first scroll does not
	 * enter seek mode.
	 */
	public boolean horizontalAllowed = false;
	/**
	 * Set once per item when playback passes 5000; resetState clears it.
	 */
	public boolean progressReported = false;
	/**
	 * 根View
	 */
	public RelativeLayout rootView = null;
	/**
	 * 控制layout，显示各个按钮的布局
	 */
	public RelativeLayout controlLayout = null;
	/**
	 * setPlayState 最后设置的状态
	 */
	public int displayState = 0;
	/**
	 * 控制界面状态：0 隐藏，1 显示，2 动画中
	 */
	public int uiState = 0;
	public VideoSplashAdView splashAdView = null;
	public View infoLayout = null;

	/**
	 * Set when PLAYING arrives. GestureListener ignores touches until then.
	 */
	public boolean playStarted = false;
	/**
	 * Single taps and main_layout clicks toggle the overlay only while this is true. It is set on
	 * ADSHOW and PLAYING, and cleared on COMPLETED and in resetState.
	 */
	public boolean tapToggleEnabled = false;
	/**
	 * 是否进行下一个视频的播放
	 */
	public boolean autoNextEnabled = true;

	public ImageView adLogoView = null;
	public TextView adCountText = null;

	public ImageView recAppView = null;
	public Boolean pendingFlag = false;
	/** 新增视频信息*/
	public DownloadRequest currentVideo = null;
	/**群星*/
	public LinearLayout starsLayout = null;

	/**
	 * Rounded variant with an 8 px corner radius.
	 */
	public DisplayImageOptions starOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_story).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(8)).cacheOnDisk(true).build();
	/**
	 * Used for star thumbnails. It shows the default star image while loading and for an empty
	 * uri, and caches in memory and on disk.
	 */
	public DisplayImageOptions starLoadOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_star).showImageOnLoading(R.drawable.default_star).cacheInMemory(true).cacheOnDisk(true).build();

	public Activity activityRef;
	public PlayHost playHost;

	/**
	 * 构造方法，需要传入父类的Activity
	 * @param activityObj	父类Activity
	 * @param h				PlayHost
	 */
	public PlayerUiController(Activity activityObj, PlayHost h) {
		activityRef = activityObj;
		playHost = h;
		// Assigned even when views are not built.
		instance = this;
		// Views are built only when both an activity and a host are given. Otherwise every view
		// field stays null, and the adCountText check below keeps setPlayState away from them.
		if (activityObj != null && h != null) {
			initViews();
		}
		// Registration happens in every case; release undoes it.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY, playStateObserver);
		if (adCountText != null) {
			// initViews has already applied the preparing state once; this applies it again when
			// the views exist.
			setPlayState(STATE_PREPARING);
		}
	}

	/**
	 * Empty hook reached by the play-mode button.
	 */
	public final void switchPlayMode() {
	}

	public final void onControlsVisibilityChanged(boolean visible) {
	}

	public final void onLoadingHidden() {
	}

	/**
	 * The view is made visible first so that the 500 ms alpha animation from 0 to 1 can be seen.
	 */
	public final void fadeIn(View targetView) {
		targetView.setVisibility(View.VISIBLE);
		ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(targetView, "alpha", new float[] { 0.0F, 1.0F });
		localObjectAnimator.setDuration(500L);
		localObjectAnimator.start();
	}

	public void startHideTimer() {
		// 控制隐藏timer
		if (hideControlsTimer == null) {
			hideControlsTimer = new TickTimer(new TickTimer.Callback() {

				@Override
				public void onTick(TickTimer timer) {
					// Stops early when the overlay is no longer shown or playback has left
					// PLAYING. The tick-count check below still runs on the same tick.
					if (uiState != 1 || playState != PlayState.PLAYING) {
						timer.stop();
					}
					// Once getTickCount reaches 25 (30 - 5), the timer stops and
					// hideControlsIfPlaying hides the overlay.
					if (timer.getTickCount() >= 30 - 5) {
						timer.stop();
						hideControlsIfPlaying();
					}

				}
			});
		}
		// A call while the timer is running does not restart it, so repeated calls do not push
		// back the hide.
		if (!hideControlsTimer.isRunning()) {
			hideControlsTimer.start(250, 5 * 5);
		}
	}

	/**
	 * Called on user interaction such as dragging the seek bar, scrolling the playlist or picking
	 * a star, so the overlay stays up.
	 */
	public final void stopHideTimer() {
		if (hideControlsTimer != null && hideControlsTimer.isRunning()) {
			hideControlsTimer.stop();
		}
	}

	/**
	 * togglePlayPause flips the overlay, so gating on uiState 1 means this call can only hide it.
	 */
	public final void hideControlsIfPlaying() {
		if (uiState == 1) {
			togglePlayPause();
		}
	}

	public final void hideControlsIfPaused() {
		// uiState equals STATE_IDLE (0) when the overlay is hidden, so this call can only show it.
		if (uiState == STATE_IDLE) {
			togglePlayPause();
		}
	}

	// 任意位置点击，切换控制界面的显示。
	public final void togglePlayPause() {
		// 动画中不响应
		if (uiState == 2) {
			return;
		}
		// Nothing happens without both a video view and a host.
		if ((playerCallback != null ? playerCallback.getVideoView() : null) != null && playHost != null) {
			//视频全屏尺寸
			if (videoOffsetX == 0) {
				calculateVideoLayout();
			}
			// Tips are shown when the overlay is about to hide (uiState 1) and hidden when it is
			// about to show.
			playHost.setTipsVisible(uiState == 1);
			// A ready player gets a 400 ms animated transition; otherwise the layout jumps
			// straight to its end state.
			if (playerCallback.isReady()) {
				if (uiState == 1) {
					// 设置不显示controllersview
					setControlsShown(false);
					// Counting from 100 down to 1 feeds alpha 1.0 down to 0.01 into animateLayout.
					// uiState becomes 0 only when the animation ends.
					animateValue(100, 1, 400, new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							uiState = 0;
						}
					});
				} else {
					recAppView.setVisibility(View.GONE);
					// Counting from 1 to 100 grows alpha from 0.01 to 1.0. Controls fade in only
					// after the video has shrunk; then the list scrolls to the playing index and
					// the hide timer starts.
					animateValue(1, 100, 400, new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							setControlsShown(true);
							playlistView.setSelection(PlayerManager.getInstance().getCurrentIndex());
							uiState = 1;
							startHideTimer();
						}
					});
				}
				// Set after the animator starts, so the early return above blocks taps until an
				// end listener stores 0 or 1.
				uiState = 2;
			} else if (uiState == 1) {
				onLoadingHidden();
				setControlsShown(false);
				// An alpha of 0 puts the video view straight back to its original margins.
				animateLayout(0.0);
				uiState = 0;
			} else {
				recAppView.setVisibility(View.GONE);
				setControlsShown(true);
				animateLayout(1.0);
				uiState = 1;
				startHideTimer();
			}
		}
	}

	/**
	 * 刷新当前播放列表
	 */
	public void refreshPlaylist() {
		final DownloadRequest current = PlayerManager.getInstance().getCurrentItem();
		// Without a current item, nothing changes, including the title.
		if (current == null) {
			return;
		}
		titleView.setText(current.name);
		// Whichever of refreshPlaylist, setEpisodes or setPlaylist runs first creates the adapter.
		if (playlistView.getAdapter() == null) {
			playlistAdapter = new PlaylistAdapter(activityRef);
			playlistView.setAdapter(playlistAdapter);
		}
		// Matches on id, so an equal item from a newer list still counts.
		int idx = CollectionUtils.indexOf(playlistAdapter.items, new Filter<DownloadRequest>() {
			@Override
			public boolean accept(DownloadRequest _data) {
				return _data != null && _data.id == current.id;
			}
		});
		// When the item is found by id, the highlight uses its index in the adapter's list.
		if (idx >= 0) {
			playlistAdapter.refreshSelection(playlistView, idx);
			playlistView.setSelection(idx);
		} else {
			playlistAdapter.refreshSelection(playlistView, -1);
			playlistView.setSelection(0);
		}
	}

	public void onPlaylistChanged() {
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public void release() {
		// Undoes the constructor's registration and stops both timers.
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY, playStateObserver);
		if (nextTimer != null) {
			nextTimer.stop();
		}
		if (hideControlsTimer != null) {
			hideControlsTimer.stop();
		}
		// With playHost null, later clicks and the countdown tick skip their host calls.
		playHost = null;
	}

	@Override
	public void setSecondaryProgress(int secondaryProgress) {
		// The input is multiplied by 10, so 45 becomes 450 on the bar.
		progressBar.setSecondaryProgress(secondaryProgress * 10);
	}

	@Override
	public void updatePlayProgress(int position) {
		// Skipped while a seek is pending or the thumb is dragged, so the bar does not jump back.
		// Zero positions are ignored so the last real position is kept.
		if (seekPending || seeking || position == 0) {
			return;
		}
		playPosition = position;
		int duration = getDurationValue();
		if (duration != 0) {
			// Position in thousandths of the duration; for example, 30000 of 120000 gives 250.
			// Values outside the bar's range leave it unchanged.
			int progress = (int) (position * 1000.0F / duration);
			if (progress >= 0 && progress <= progressBar.getMax()) {
				progressBar.setProgress(progress);
			}
			timeView.setText(String.format("%s/%s", FormatUtils.formatDurationMmSs(position), FormatUtils.formatDurationMmSs(duration)));
		}
		int buffered = playerCallback != null ? playerCallback.getPlayProgress() : 0;
		// Runs once per item, after getPlayProgress passes 5000; resetState clears the flag.
		if (!progressReported && buffered > 5000) {
			PlayerManager.getInstance().getCurrentItem();
			PlayerManager.getInstance().getCurrentBean();
			progressReported = true;
		}
	}

	@Override
	public void setEpisodes(ItemList<DownloadRequest> datas, boolean canLoadMore) {
		if (playlistView.getAdapter() == null) {
			playlistAdapter = new PlaylistAdapter(activityRef);
			playlistView.setAdapter(playlistAdapter);
		}
		playlistAdapter.setItems(datas);
		playlistView.setCanLoadMore(canLoadMore);
	}

	@Override
	public void hideBufferingTips() {
		// Clearing seekPending lets updatePlayProgress move the bar again.
		seekPending = false;
		bufferingTipsView.setVisibility(View.GONE);
	}

	@Override
	public boolean isAdShowing() {
		return splashAdView != null && splashAdView.isCounting();
	}

	@Override
	public void showAdCount(int count) {
		AppLogger.debug("devlog", "onAdCount::" + count);
		// Negative counts are ignored and leave the previous text. Otherwise, for example, 5
		// becomes "5 秒".
		if (count >= 0) {
			String countStr = String.valueOf(count);
			countStr.length();
			String text = countStr + " 秒";
			adCountText.setText(text);
			adCountText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void restoreVolume() {
		// Skipped until calculateVideoLayout has run. It then reapplies the full or shrunk layout
		// for uiState 0 or 1 and does nothing while animating.
		if (videoOffsetX == 0) {
			return;
		}
		if (uiState == 0) {
			animateLayout(0);
		} else if (uiState == 1) {
			animateLayout(1);
		}
	}

	@Override
	public void pauseAd() {
		// The splash countdown is paused only in display state 1. The error countdown is stopped
		// as well, and resumeAd does not restart it.
		if (displayState == 1 && splashAdView != null) {
			splashAdView.pauseCountdown();
		}
		if (nextTimer != null) {
			nextTimer.stop();
		}
	}

	@Override
	public View getAdLogoView() {
		return rootView;
	}

	public final void calculateVideoLayout() {
		View layoutForCalSize = rootView.findViewById(R.id.layout_for_cal_size);
		int[] loc = new int[2];
		layoutForCalSize.getLocationInWindow(loc);
		// videoScale fits the whole root inside layout_for_cal_size while keeping its aspect
		// ratio. For example, a 1920x1080 root and a 1280x600 box give min(0.667, 0.556) = 0.556.
		double bufferWidth = layoutForCalSize.getWidth();
		double bufferHeight = layoutForCalSize.getHeight();
		int rootWidth = rootView.getWidth();
		int rootHeight = rootView.getHeight();

		videoScale = Math.min(bufferWidth / (double) rootWidth, bufferHeight / (double) rootHeight);

		RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
		int left = controlLayoutParams.leftMargin;
		int right = controlLayoutParams.rightMargin;
		int top = controlLayoutParams.topMargin;
		int bottom = controlLayoutParams.bottomMargin;
		// Centers the scaled video horizontally. With zero margins in the example: (1280 - 1920 ×
		// 0.556) / 2 ≈ 106 on each side.
		int hoffset = (int)((left+right+bufferWidth-videoScale*rootWidth )/2);
		// Adds any height left below the scaled video to the bottom margin; in the example, 600 -
		// 1080 × 0.556 ≈ 0.
		bottom = (int) (bottom + bufferHeight - (rootHeight * videoScale));
		controlLayoutParams.setMargins(hoffset, top, hoffset, bottom);
		controlLayout.setLayoutParams(controlLayoutParams);

		// Window position of the scaled box's left edge, shifted by the change in left margin.
		videoOffsetX = loc[0] + (hoffset - left);
		videoOffsetY = loc[1];
		// For a root at x = 0, the left plus right offsets equal the root width times (1 -
		// videoScale), leaving a box videoScale times the root width.
		videoRightOffset = (int) (rootView.getRight() * (1 - videoScale)) - videoOffsetX;
		videoBottomOffset = (int) (rootView.getBottom() * (1 - videoScale)) - videoOffsetY;
	}

	@Override
	public void showStarList(ItemList<DownloadRequest> stars, int current) {
		// Rebuilt from scratch each call, with episodes and starImages cleared together so they
		// stay index-aligned.
		starsLayout.removeAllViews();
		episodes.clear();
		starImages.clear();
		// Each star cell is a 59 dp square with weight 1 and a 40 px left margin.
		int width = ScreenUtils.dpToPx(activityRef, 59.0F);
		for (final DownloadRequest star : stars) {
			episodes.add(star);
			RelativeLayout starRel = new RelativeLayout(activityRef);

			ImageView starImage = new ImageView(activityRef);
			ImageView bgImage = new ImageView(activityRef);
			RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// The background is added first so the star picture draws over it; selectStarItem
			// swaps this background.
			starRel.addView(bgImage,starParams);
			starImages.add(bgImage);
			starRel.addView(starImage,starParams);

			ImageLoaderHelper.displayImage(star.pic, starImage, starLoadOptions, 0);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width, 1.0F);
			layoutParams.setMargins(40, 0, 0, 0);
			starRel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A star click keeps the overlay up, asks the host for that star's playlist
					// and moves the highlight at once.
					stopHideTimer();
					playHost.loadPlaylist(star.id, false);
					selectStarItem(star.id);
				}
			});
			starsLayout.addView(starRel, layoutParams);
		}
		// The highlight starts on the current id; if no star matches, all stay normal.
		selectStarItem(current);
	}

	public final void animateLayout(double alpha) {
		VideoControl controller = playerCallback;

		if (controller == null) {
			return;
		}

		View videoView = controller.getVideoView();

		if (videoView == null) {
			return;
		}
		// New params are built each call, so only the margins set here apply to the video view.
		ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int originTopMargin = controller.getOriTopMargin();
		int originLeftMargin = controller.getOriLeftMargin();

		// Blends the original margins with scaled ones. With originTop 20 and videoScale 0.5,
		// alpha 0 gives 20 and alpha 1 gives 10, added to videoOffsetY × alpha.
		double topMargin = originTopMargin * (alpha * videoScale + (1 - alpha));
		double sideMargin = originLeftMargin * ((1 - alpha) + videoScale * alpha);

		int left = (int) (videoOffsetX * alpha + sideMargin);
		int top = (int) (videoOffsetY * alpha + topMargin);
		int right = (int) (videoRightOffset * alpha + sideMargin);
		int bottom = (int) (videoBottomOffset * alpha + topMargin);
		layoutParams.setMargins(left, top, right, bottom);
		videoView.setLayoutParams(layoutParams);

		ViewGroup.MarginLayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// infoLayout follows the same box, without the player's original margins.
		int left2 = (int) (videoOffsetX * alpha);
		int top2 = (int) (videoOffsetY * alpha);
		int right2 = (int) (videoRightOffset * alpha);
		int bottom2 = (int) (videoBottomOffset * alpha);
		layoutParams2.setMargins(left2, top2, right2, bottom2);
		infoLayout.setLayoutParams(layoutParams2);
	}

	@Override
	public void setAdLogoVisible(boolean show) {
		if (adLogoView != null) {
			if (show) {
				adLogoView.setVisibility(View.VISIBLE);
			} else {
				adLogoView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@SuppressLint("NewApi")
	public final void animateValue(int start, int end, int duration, AnimatorListenerAdapter listener) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.setDuration(duration);
		// alpha is the animated value divided by the larger endpoint. A run from 1 to 100
		// therefore spans 0.01 to 1.0 and never reaches exactly 0.
		final int max = Math.max(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				double alpha = ((Integer) animation.getAnimatedValue()).intValue() * 1.0 / max;
				animateLayout(alpha);
			}
		});
		animator.addListener(listener);
		animator.start();
	}

	@Override
	public boolean isControlsHidden() {
		return uiState == 0;
	}

	public void adjustVolume(int volume) {
		if (volumeBar != null) {
			// The value is subtracted, so a positive (downward) drag lowers it. For example, 10
			// minus 3 gives 7, clamped to the range 0 to volumeBar's max.
			currentVolume -= volume;
			if (currentVolume < 0) {
				currentVolume = 0;
			} else if (currentVolume > volumeBar.getMax()) {
				currentVolume = volumeBar.getMax();
			}
			volumeBar.setProgressAndThumb(currentVolume);
		}
	}

	@Override
	public void setAdCallback(Converter<Object> converter) {
		if (converter == null) {
			return;
		}
		if (splashAdView != null) {
			splashAdView.runAfterAd(converter);
		}
	}

	public void applySeekGesture() {
		if (playerCallback != null && seekMode == GESTURE_SEEK) {
			// seekStep is in seconds. For example, a step of 15 seeks 15000 past getPlayProgress.
			playerCallback.seekTo(playerCallback.getPlayProgress() + seekStep * 1000);
		}
	}

	@Override
	public void onClick(View v) {
		AppLogger.debug("devlog", "onclick");
		// 如果是锁定屏幕的话，任何操作都不予响应，只响应屏幕锁定按钮
		if (locked && v.getId() != R.id.video_lock_op) {
			return;
		}
		int id = v.getId();
		if (id == R.id.mv_btnreturn) {
			if (playHost != null) {
				playHost.close();
			}
		} else if (id == R.id.video_lock_op) {
			toggleLock();
		} else if (id == R.id.mv_btnplay) {
			if (playerCallback != null) {
				// The icon reflects the state before togglePlay. Pausing also stops the hide timer
				// so the overlay stays up.
				if (playerCallback.isPlaying()) {
					playButton.setStatusImage("mv_play");
					stopHideTimer();
				} else {
					playButton.setStatusImage("mv_pause");
				}
				playerCallback.togglePlay();
			}
		} else if (id == R.id.btn_retryplay) {
			// Retry cancels automatic advance and its countdown for this item; resetState enables
			// it again.
			nextTipsView.setVisibility(View.INVISIBLE);
			autoNextEnabled = false;
			if (nextTimer != null) {
				nextTimer.stop();
			}
			stopHideTimer();
			if (playerCallback != null) {
				playerCallback.retry();
			}
		} else if (id == R.id.mv_btnnext) {
			if (playHost != null) {
				playHost.playNext();
			}
		} else if (id == R.id.mv_btn_playmode) {
			switchPlayMode();
		} else if (id == R.id.main_layout && tapToggleEnabled) {
			togglePlayPause();
		}
	}

	@Override
	public boolean onAdError(int errorCode, int errorMsgId) {
		// An ad error shows the same error page as a playback error.
		setPlayState(6);
		return true;
	}

	public final int getDurationValue() {
		// Queries the player while the cached value is 0 or less; the first positive answer is
		// kept until resetState.
		if (duration <= 0) {
			if (playerCallback != null) {
				duration = playerCallback.getDuration();
			}
		}
		return duration;
	}

	@Override
	public void onAdProgress(int progress, int percent) {
	}

	/**
	 * 格式化
	 */
	public String formatSeekTime(int seekSeconds) {
		int playDuration = getDurationValue();
		// Clamped to the range 0 to the duration. For example, position 65000 plus 30 s with a
		// duration of 200000 gives "01:35 | 03:20".
		int seekTime = playPosition + seekSeconds * 1000;
		if (seekTime > playDuration) {
			seekTime = playDuration;
		} else if (seekTime < 0) {
			seekTime = 0;
		}
		// 获取当前选择播放秒数/分钟
		int seekSeconds1 = seekTime / 1000 % 60;
		int seekMinutes1 = seekTime / (60 * 1000);
		// 获取播放总时间
		int seekSeconds2 = playDuration / 1000 % 60;
		int seekMinutes2 = playDuration / (60 * 1000);
		return String.format(Locale.getDefault(), "%02d:%02d | %02d:%02d", seekMinutes1, seekSeconds1, seekMinutes2, seekSeconds2);
	}

	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public final void hideView(View paramView) {
		paramView.setVisibility(View.GONE);
	}

	@Override
	public void resumeAd() {
		if (displayState == 1 && splashAdView != null) {
			splashAdView.resumeCountdown();
		}
	}

	public final void bindPlaylist(ViewFinder v) {
		try {
			playlistView = (PullAndLoadListView) v.findView(R.id.mv_playlist);
			playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Playback starts from a copy of the adapter's items at the tapped position,
					// and the host is then told the index.
					view.setSelected(true);
					if (playHost != null) {
						ItemList<DownloadRequest> playlist = new ItemList<DownloadRequest>();
						if (playlistAdapter.items != null) {
							playlist.addAll(playlistAdapter.items);
						}
						PlayerManager.getInstance().startPlay(playlist, position);
						playHost.playIndex(position);
					}
				}
			});
			playlistView.setOnExtScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any scroll movement stops auto-hide; it is not restarted here.
					if (scrollState != SCROLL_STATE_IDLE) {
						stopHideTimer();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			// Pull-to-refresh is off; reaching the end asks the host for more items.
			playlistView.setRefreshable(false);
			playlistView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					playHost.loadMore();
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void setVisible(boolean visible) {
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPlayerController(VideoControl paramVideoControl) {
		this.playerCallback = paramVideoControl;
		// When the overlay is shown, the shrunk box is reapplied to the new player's video view.
		if (uiState == 1) {
			animateLayout(1);
		}
	}

	public final void initViews() {
		// 手势监听
		gestureDetector = new GestureDetector(activityRef, new GestureListener(), null);
		// Inflated without a parent; the host places rootView.
		rootView = (RelativeLayout) activityRef.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
		rootView.setOnClickListener(this);
		ViewFinder f = new ViewFinder(rootView);

		controlLayout = (RelativeLayout) f.findView(R.id.mv_control_layout);
		// Touches on the control area reach touchListener, which drives seek and volume gestures.
		controlLayout.setOnTouchListener(touchListener);
		splashAdView = (VideoSplashAdView) f.findView(R.id.layout_loading);
		endPageView = f.findView(R.id.layout_endpage);
		f.findView(R.id.btn_retryplay).setOnClickListener(this);
		// 标题view
		titleView = (TextView) f.findView(R.id.mv_title);
		f.findView(R.id.mv_btnreturn).setOnClickListener(this);

		titleLayout = f.findView(R.id.mv_title_layout);

		// 播放控制Layout
		controlsView = f.findView(R.id.mv_control_layout);
		// 锁定屏幕按钮
		lockButton = (ImageView) f.findView(R.id.video_lock_op);
		lockButton.setOnClickListener(this);
		// 暂停播放按钮
		playButton = (DuoImageView) f.findView(R.id.mv_btnplay);
		playButton.setOnClickListener(this);
		// 下一首按钮
		nextButton = (DuoImageView) f.findView(R.id.mv_btnnext);
		nextButton.setOnClickListener(this);
		timeView = (TextView) f.findView(R.id.mv_time);
		// controller上的progress部分
		progressBar = (SeekBar) f.findView(R.id.mv_progress);
		progressBar.setOnSeekBarChangeListener(progressListener);
		// 播放模式button
		playModeButton = (DuoImageView) f.findView(R.id.mv_btn_playmode);
		playModeButton.setOnClickListener(this);

		adCountText = (TextView) f.findView(R.id.tv_ad_count);

		bufferingTipsView = (TextView) f.findView(R.id.tv_bufferring_tips);
		nextTipsView = (TextView) f.findView(R.id.play_next_tips);
		// Hidden until the error countdown starts.
		nextTipsView.setVisibility(View.INVISIBLE);

		adLogoView = (ImageView) f.findView(R.id.youku_logo_iv);

		//播放列表
		bindPlaylist(f);

		bindRecAppButton(f);
		//点击查看会员
		TextView buyVipTv = (TextView)f.findView(R.id.buy_vip_tv);
		buyVipTv.setVisibility(View.GONE);

		infoLayout = f.findView(R.id.mv_info_layout);
		starsLayout = (LinearLayout) f.findView(R.id.stars_layout);
		// Applies the initial preparing state once all views have been found.
		onPlaylistChanged();
		setPlayState(STATE_PREPARING);
	}

	@Override
	public void setCurrentVideos(List<DownloadRequest> videos) {
		// Only the first entry is kept; a null or empty list leaves the previous value.
		if (videos != null && videos.size() > 0) {
			currentVideo = videos.get(0);
		}
	}

	public final void bindRecAppButton(ViewFinder finder) {
		recAppView = (ImageView) finder.findView(R.id.rec_app_iv);
		recAppView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
				// Decides the wording and button label when the dialog opens; the button handler
				// checks installation again.
				Boolean installed = SystemUtils.isPackageInstalled(currentVideo.packageName);
				builder.setMessage(String.format(Locale.getDefault(), "看更多精彩动画，请%s%s",
						installed ? "打开" : "安装", currentVideo.name));
				builder.setCancelable(true);
				builder.setPositiveButton(!installed ? "前往安装" : "打开", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String packageName = currentVideo.packageName;
						if (!TextUtils.isEmpty(packageName)) {
							if (SystemUtils.isPackageInstalled(packageName)) {
								SystemUtils.launchApp(packageName);
							} else {
								// For an app that is not installed, it recreates a directory named
								// after the package under the active storage directory and puts an
								// empty file named after App.PACKAGE_NAME in it, then opens the
								// market page.
								String dir = PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_ACTIVE), packageName);
								FileUtil.delete(dir);
								FileUtil.ensureDir(dir);
								FileUtil.createFile(PathUtils.join(dir, App.PACKAGE_NAME), 0L);
								SystemUtils.openMarketFor(packageName);
							}
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	@Override
	public void onPlayStateChanged(PlayState state) {
		AppLogger.debug("devlog", "PlayState::" + state.toString());
		switch (state) {
			case PREPAREING:
				// resetState clears the title, and refreshPlaylist then sets it from the current
				// item.
				resetState();
				refreshPlaylist();
				setPlayState(STATE_PREPARING);
				break;
			case ADSHOW:
			// ADSHOW and PLAYING share this branch. Only PLAYING marks playback as started and
			// starts auto-hide.
			case PLAYING:
				if (state == PlayState.PLAYING) {
					playStarted = true;
					startHideTimer();
				}
				tapToggleEnabled = true;
				setPlayState(STATE_PLAYING);
				playButton.setStatusImage("mv_pause");
				seekPending = false;
				horizontalAllowed = true;
				break;
			case PAUSED:
				playButton.setStatusImage("mv_play");
				break;
			case COMPLETED:
				// On completion the host advances, and gestures and tap toggling stay off until
				// playback starts again.
				setPlayState(STATE_COMPLETED);
				if (playHost != null) {
					playHost.next();
				}
				playStarted = false;
				tapToggleEnabled = false;
				isControlsHidden();
				break;
			case BUFFERING:
				// Compares against the previous state, so buffering reported during preparation
				// shows no tips.
				if (playState != PlayState.PREPAREING && playState != PlayState.PREPARED) {
					setPlayState(5);
				}
				break;
			case ERROR:
				setPlayState(6);
				break;
			default:
				break;
		}
		// Stored last so that the switch above sees the previous state.
		playState = state;
	}

	public final void resetState() {
		// A duration of 0 makes getDurationValue ask the player again for the next item.
		duration = 0;
		titleView.setText("");
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		timeView.setText("00:00/00:00");
		progressReported = false;
		autoNextEnabled = true;
		playStarted = false;
		tapToggleEnabled = false;
		pendingFlag = false;
		stopHideTimer();
	}

	@Override
	public void setDurationValue(int duration) {
		// getDurationValue may fetch from the player first; the stored value changes only if the
		// result differs.
		if (getDurationValue() != duration) {
			this.duration = duration;
		}
	}

	public final void setPlayState(int state) {
		// Hidden on every state change; showAdCount shows it again.
		adCountText.setVisibility(View.GONE);
		updateSplashAd(state == 1, false);
		endPageView.setVisibility(state == 6 ? View.VISIBLE : View.GONE);
		// Any state other than the error page cancels the auto-next countdown.
		if (state != 6 && nextTimer != null) {
			nextTimer.stop();
		}
		bufferingTipsView.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
		if (state != 2) {
			if (state == 6) {
				// 出错时倒计时后自动播放下一首
				if (autoNextEnabled && displayState != 6) {
					nextCountdown = NEXT_COUNTDOWN_SECONDS;
					nextTipsView.setVisibility(View.VISIBLE);
					nextTipsView.setText(nextCountdown + "秒后自动播放下一首");
					nextTimer = new TickTimer(new TickTimer.Callback() {
						@Override
						public void onTick(TickTimer timer) {
							if (nextCountdown <= 0) {
								if (playHost != null) {
									playHost.playNext();
								}
								timer.stop();
							} else {
								nextCountdown--;
								nextTipsView.setText(nextCountdown + "秒后自动播放下一首");
							}
						}
					});
					// A new timer is built each time the error page is entered.
					nextTimer.startRepeating(1000);
				} else {
					nextTipsView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// The first playing state reveals the overlay if the player asks for it.
			if (autoStartPending && playerCallback != null && playerCallback.showControlsOnStart()) {
				autoStartPending = false;
				hideControlsIfPaused();
			}
			seekPending = false;
		}
		displayState = state;
	}

	@Override
	public void setPlaylist(ItemList<DownloadRequest> datas, int index, boolean canLoadMore) {
		if (playlistView.getAdapter() == null) {
			playlistAdapter = new PlaylistAdapter(activityRef);
			playlistView.setAdapter(playlistAdapter);
		}
		playlistAdapter.setItems(datas);
		playlistView.setCanLoadMore(canLoadMore);
		final DownloadRequest current = PlayerManager.getInstance().getCurrentItem();
		if (current != null) {
			// Searches the new list, not the adapter's old items.
			int idx = CollectionUtils.indexOf(datas, new Filter<DownloadRequest>() {
				@Override
				public boolean accept(DownloadRequest _data) {
					return _data != null && _data.id == current.id;
				}
			});
			if (idx >= 0) {
				playlistAdapter.refreshSelection(playlistView, idx);
				playlistView.setSelection(idx);
			} else {
				playlistAdapter.refreshSelection(playlistView, -1);
				playlistView.setSelection(0);
			}
		} else {
			// Without a current item, the caller's index is used directly.
			playlistAdapter.refreshSelection(playlistView, index);
			playlistView.setSelection(index);
		}
	}

	public final void selectStarItem(int id) {
		selectedStarId = id;
		int size = episodes.size();
		// Walks the aligned lists; every star whose id matches gets the selected background.
		for (int i=0; i<size; i++) {
			if (episodes.get(i).id == id) {
				starImages.get(i).setImageResource(R.drawable.bg_star_selected);
			} else {
				starImages.get(i).setImageResource(R.drawable.bg_star_normal);
			}
		}
	}

	public void toggleLock() {
		locked = !locked;
		// Locking hides the overlay if it is shown. Unlocking also hides the lock button.
		if (locked) {
			lockButton.setImageResource(R.drawable.video_lock);
			hideControlsIfPlaying();
			ToastUtil.showShortToast("屏幕已锁定");
		} else {
			lockButton.setImageResource(R.drawable.video_unlock);
			hideView(lockButton);
			ToastUtil.showShortToast("屏幕已解锁");
		}
	}

	public final void updateSplashAd(boolean show,boolean isPlay) {
		if (show) {
			DownloadRequest current = PlayerManager.getInstance().getCurrentItem();
			if (current != null) {
				splashAdView.showAd(current.name, current.id, 0,isPlay);
			} else {
				// Without a current item, the ad is shown with a null name and id 0.
				splashAdView.showAd(null, 0, 0, isPlay);
			}
		} else {
			splashAdView.hide();
		}
	}

	public final void setControlsShown(boolean shown) {
		View[] views = new View[]{titleLayout,controlLayout,playlistView};
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			if (shown) {
				fadeIn(view);
			} else {
				hideView(view);
			}
		}
		onControlsVisibilityChanged(false);
		// The lock button stays visible while locked even with the overlay hidden, because onClick
		// accepts only that button then.
		if (locked || shown) {
			lockButton.setVisibility(View.VISIBLE);
		} else {
			lockButton.setVisibility(View.GONE);
		}
		// The splash title is shown only while the overlay is hidden.
		if (shown) {
			splashAdView.hideTitle();
		} else {
			splashAdView.showTitle();
		}
	}

	public class PlaylistAdapter extends BaseListAdapter<DownloadRequest> {
		/**
		 * Position drawn with the selected background; -1 means none.
		 */
		public int selectedIndex = -1;

		public PlaylistAdapter(Context context) {
			super(context, null);
		}

		public final void refreshSelection(ListView listView, int index) {
			int oldIndex = selectedIndex;
			// Nothing is redrawn for the same index; otherwise only the old and new rows are
			// refreshed.
			if (index == oldIndex) {
				return;
			}
			selectedIndex = index;
			ViewUtil.refreshListItem(listView, this, oldIndex);
			ViewUtil.refreshListItem(listView, this, index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reuse their ViewHolder through the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.video_item_gallery_image, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.thumbView = convertView.findViewById(R.id.video_image_item);
				holder.titleText = convertView.findViewById(R.id.video_text_item);
				holder.vipMarkView = convertView.findViewById(R.id.item_vip_mark);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			//播放列表被选中后的背景图设置
			if (selectedIndex == position) {
				convertView.setBackgroundResource(R.drawable.bg_video_playlist_selected_item);
			} else {
				convertView.setBackgroundResource(R.drawable.bg_video_playlist_item);
			}

			DownloadRequest episode = getItem(position);
			holder.titleText.setText(episode.name);
			//加载播放列表中的图片
			ImageLoaderHelper.display(episode.pic, holder.thumbView);
			//是否是vip，决定此处是否隐藏
			holder.vipMarkView.setVisibility(episode.vip ? View.VISIBLE : View.GONE);

			return convertView;
		}

		@Override
		public View bindView(View convertView, int position) {
			return getView(position, convertView, null);
		}

		public class ViewHolder {
			public ImageView thumbView;
			public TextView titleText;
			public ImageView vipMarkView;

			public ViewHolder() {
			}
		}
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public GestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent paramMotionEvent) {
			// Touches are ignored before playback starts or while the overlay is shown. Otherwise
			// each gesture starts over in detect mode.
			if (!playStarted || uiState == 1){
				return true;
			}
			seekMode = GESTURE_DETECT;
			return super.onDown(paramMotionEvent);
		}

		@Override
		public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
			if (!playStarted || uiState == 1){
				return true;
			}
			// A locked screen accepts no gestures, except while the splash ad is showing.
			if (PlayerUiController.this.isLocked() && displayState != 1){
				seekMode = GESTURE_DETECT;
				return true;
			}
			// The first scroll picks the direction from the larger distance. A horizontal first
			// scroll enters seek mode only when horizontalAllowed is set; otherwise detection
			// continues.
			if (seekMode == GESTURE_DETECT) {
				if (Math.abs(paramFloat1) > Math.abs(paramFloat2)) {
					if (horizontalAllowed) {
						gestureStartX = paramMotionEvent2.getX();
						seekMode = GESTURE_SEEK;
					}
				} else {
					gestureStartY = paramMotionEvent2.getY();
					seekMode = 3;
				}
			} else if (seekMode == GESTURE_SEEK) {
				// One second per 10 px from the anchor; for example, 150 px gives 15.
				seekStep = (int) ((paramMotionEvent2.getX() - gestureStartX) / 10.0F);
			} else if (seekMode == 3 && Math.abs(paramMotionEvent2.getY() - gestureStartY) >= 4.0F) {
				// Applied in 4 px steps. For example, 12 px down calls adjustVolume(3), and the
				// anchor moves to the current y.
				adjustVolume((int) ((paramMotionEvent2.getY() - gestureStartY) / 4.0F));
				gestureStartY = paramMotionEvent2.getY();
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
			// Single taps toggle the overlay only after playback has enabled it.
			if (tapToggleEnabled) {
				togglePlayPause();
			}
			return true;
		}
	}

}
