/*
 * Full-screen video player activity that fetches pages of items for an album id over HTTP,
 * prefixes each item's picture and download URL with the response's "cdnhost", and hands the
 * growing playlist to PlayerManager and the overlay view. applyPage picks the start item: the
 * intent's "vid", or else the last played id saved in Prefs. It pages forward through loadNextPage
 * until that item is found or the server reports no more pages. playMediaItem binds a controller,
 * counts and logs the play, and saves the album record to the database as history. The PlayHost
 * navigation callbacks move PlayerManager's index and call playCurrentItem; controllers registered
 * through attachMvView are kept per source type, and every method shares the one lazily built
 * MvView.
 */
package com.melnodex.video.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import com.melnodex.games.aiword.App;
import app.http.ErrorResponse;
import app.constants.ActionThrottle;
import app.util.ScreenUtils;
import app.model2.AddHistoryEvent;
import app.model2.VideoRecord;
import app.network.ApiUrls;
import app.network.HttpCallbacks;
import app.network.JsonRequests;
import app.network.RequestParams;
import app.playlog.PlayLogger;

import com.melnodex.video.db.greendao.VideoAlbumDao;
import com.melnodex.video.ui.frg.DuoMvFrg;

import compat.CutoutHelper;

import java.util.AbstractCollection;
import java.util.HashMap;

import app.common.JsonUtils;

import app.model.DownloadRequest;
import app.model.ItemList;
import app.model.SourceType;

import org.json.JSONObject;

import app.json.JsonArrayParser;
import app.json.TrackParser;

import player.PlayerManager;

import player.state.PlayState;

import player.ui.MvView;
import player.ui.PlayHost;
import player.ui.PlayerUiController;
import player.ui.VideoControl;

import app.util.Prefs;
import app.util.ToastUtil;

import soldaren.duovideolib.R;

public class VideoPlayActivity extends FragmentActivity implements PlayHost {
  /**
   * Prefs key for the id of the last item played; playMediaItem writes it and applyPage reads it
   * when the intent carries no "vid".
   */
  public static String lastPlayRidKey = "last_play_rid";
  /**
   * Prefs key for the playlist id last passed to loadPlaylist.
   */
  public static String lastPlayPidKey = "last_play_pid";
  public ViewGroup tipsLayout = null;
  /**
   * Source of the item now playing, set in playMediaItem; it selects the controller
   * getCurrentControl returns and gates the fragment pause and resume calls.
   */
  public SourceType sourceType = SourceType.Melnodex;
  public String TAG = "VideoPlayActivity";
  /**
   * Number of items asked for in each page request.
   */
  public static int pageSize = 30;

  public DuoMvFrg mvFragment;
  public FrameLayout playerContainer;

  /**
   * Reset to false by every playMediaItem; while true, setTipsVisible(true) leaves the tips layout
   * hidden.
   */
  public boolean suppressTips = false;

  public MvView mvView;
  /**
   * Controllers keyed by source type, filled by attachMvView; a later registration for the same
   * type replaces the earlier one.
   */
  public HashMap<SourceType, VideoControl> controllers = new HashMap<>();
  /**
   * Album id that loadNextPage and loadMore page through; loadFirstPage sets it from albumId and
   * loadPlaylist replaces it.
   */
  public int currentId = 0;

  /**
   * Record saved to the database for each played item; it comes from the "videoAlbum" extra or is
   * built holding only the "cid" id.
   */
  public VideoRecord albumRecord = null;

  public int albumId = 0;
  /**
   * -1, the default when "vid" is absent, means resume from the id saved under lastPlayRidKey; 0
   * means start without a target item.
   */
  public int videoId = 0;

  /**
   * Every page loaded for the current album, in arrival order; loadPlaylist swaps in a new empty
   * list.
   */
  public ItemList<DownloadRequest> playlist = new ItemList<>();

  /**
   * Zero-based index of the last page requested; loadNextPage and loadMore increment it before
   * building their request, so their first call asks for page 1.
   */
  public int pageIndex = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    // The same value is passed as flags and mask, so exactly these two flags are switched on and
    // no others change.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
    hideSystemUI(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      // 1: short edges cutout mode
      CutoutHelper.setCutoutMode(lp, 1);
      getWindow().setAttributes(lp);
    }

    // The overlay must exist before the layout is filled, because its ad logo view is inserted
    // into that layout just below.
    mvView = getMvView();

    setContentView(R.layout.activity_video);
    ViewGroup layerViews = findViewById(R.id.main_layout);
    // Inserting at the current child count puts the logo last, so it draws above the layout's
    // existing children.
    final int adLogoIndex = layerViews.getChildCount();
    layerViews.addView(mvView.getAdLogoView(), adLogoIndex, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    mvFragment = (DuoMvFrg) (getSupportFragmentManager().findFragmentById(R.id.melnodex_player_holder));
    playerContainer = findViewById(R.id.layout_melnodex_player);

    tipsLayout = new RelativeLayout(this);
    // The tips box is 320 by 48 dp, pinned to the top and offset 120 dp from the left edge.
    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(this, 320), ScreenUtils.dpToPx(this, 48));
    layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
    layoutparams.setMargins(ScreenUtils.dpToPx(this, 120), 0, 0, 0);
    layerViews.addView(tipsLayout, layoutparams);

    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
    Intent intent = getIntent();
    if (null != intent) {
      // Read again for the fallback record below, so that record's id matches albumId.
      albumId = intent.getIntExtra("cid", 0);
      videoId = intent.getIntExtra("vid", -1);
      albumRecord = (VideoRecord) intent.getSerializableExtra("videoAlbum");
      if (albumRecord == null) {
        albumRecord = new VideoRecord();
        albumRecord.id = (long) intent.getIntExtra("cid", 0);
      }
    }

    // Runs last, once the views and ids it uses are in place.
    loadFirstPage();
  }

  /**
   * Left empty, so a new intent delivered to a running instance changes neither the album nor the
   * playing item.
   */
  @Override
  public void onNewIntent(Intent intent) {
  }

  /**
   * Immersive mode hides the navigation bar until the user swipes from the edge; static so it can
   * be applied to any activity.
   */
  public static void hideSystemUI(Activity activity) {
    // Set the IMMERSIVE flag.
    // Set the content to appear under the system bars so that the content
    // doesn't resize when the system bars hide and show.
    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (getMvView() != null)
      getMvView().release();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While the view is locked, Back is consumed and does nothing. For Melnodex, the control is
    // stopped and default handling closes the activity. Other sources pause the ad and finish.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      MvView mvView = getMvView();
      if (mvView != null && mvView.isLocked())
        return true;

      if (sourceType == SourceType.Melnodex) {
        stopCurrentControl();
        return super.onKeyDown(keyCode, event);
      }
      if (mvView != null) {
        mvView.pauseAd();
      }
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void setRequestedOrientation(int requestedOrientation) {
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The fragment is paused only when the current item is a Melnodex item; the ad is paused for
    // every source.
    if (sourceType == SourceType.Melnodex) {
      mvFragment.onPauseFragment();
    }
    if (mvView != null) {
      mvView.pauseAd();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    hideSystemUI(this);
    // Fullscreen is set again on each resume in case it was cleared while the activity was in the
    // background.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    getWindow().setAttributes(params);

    AbstractCollection playList;
    playList = PlayerManager.getInstance().getPlayerInstance();
    // With no player instance or an empty one, nothing was ever started, so neither the ad nor the
    // fragment is resumed.
    if (playList == null || playList.size() == 0) {
      return;
    }

    if (mvView != null) {
      mvView.resumeAd();
    }

    if (sourceType == SourceType.Melnodex) {
      mvFragment.onResumeFragment();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  public void loadFirstPage() {
    currentId = albumId;
    // Uses the current pageIndex, which is 0 on a fresh activity.
    RequestParams params = ApiUrls.buildAiWordList(albumId, pageIndex, pageSize);

    JsonRequests.newJsonRequest().executeNoCache(params, new HttpCallbacks.SuccessListener<JSONObject>() {
      @Override
      public void onSuccess(JSONObject json) {
        applyPage(json, true);
      }
    }, true, new HttpCallbacks.ParseListener<JSONObject>() {
      @Override
      public void onStart() {
      }

      @Override
      public void onParsed(JSONObject json) {
        applyPage(json, true);
      }
    }, new HttpCallbacks.ErrorListener() {
      @Override
      public void onError(ErrorResponse err) {
        // A failure only closes the activity when nothing has loaded yet; otherwise the error is
        // silent. The toast says the video list failed to load and asks to retry later.
        if (playlist.size() == 0) {
          ToastUtil.showShortToast("视频列表加载失败，请稍后重试");
          finish();
        }
      }
    }, false);
  }

  public void loadNextPage() {
    ++pageIndex;
    RequestParams params = ApiUrls.buildAiWordList(currentId, pageIndex, pageSize);
    JsonRequests.newJsonRequest().executeWithCacheFlag(params, new HttpCallbacks.SuccessListener<JSONObject>() {
      @Override
      public void onSuccess(JSONObject json) {
        applyPage(json, false);
      }
    }, true, new HttpCallbacks.EmptyParseListener<JSONObject>() {

      @Override
      public void onParsed(JSONObject json) {
        applyPage(json, false);
      }
    }, new HttpCallbacks.ErrorListener() {

      @Override
      public void onError(ErrorResponse error) {
      }
    });
  }

  /**
   * Shared by the first load, the resume search and loadPlaylist. Example: vid 57 is not among the
   * first 30 items and "hasmore" is 1, so page 1 is fetched and this runs again over all 60 items.
   */
  public final void applyPage(JSONObject json, boolean anchor) {
    String cdnhost = JsonUtils.getString(json, "cdnhost", "");
    JSONObject list = JsonUtils.getJSONObject(json, "list");
    ItemList ll = new JsonArrayParser<DownloadRequest>().parseArray(list, "data", TrackParser.getInstance(), null, null);
    for (int i = 0; i < ll.size(); ++i) {
      DownloadRequest dm = (DownloadRequest) ll.get(i);
      // The host is prefixed once, as each page arrives, so items already in the playlist are
      // never prefixed twice.
      dm.pic = cdnhost + dm.pic;
      dm.setDownUrl(cdnhost + dm.getDownUrl());
    }

    playlist.addAll(ll);

    MvView mvView = getMvView();

    int targetId = videoId;
    if (targetId == -1) {
      targetId = Prefs.getIntValue(lastPlayRidKey, 0);
    }
    // Only the exact value 1 counts as more pages; a missing field reads as 0.
    boolean hasMore = 1 == JsonUtils.getInt(list, "hasmore", 0);
    // A target of 0 skips the search and goes to the non-resume branch below.
    if (targetId != 0) {
      int idx = -1;
      for (int i = 0; i < playlist.size(); ++i) {
        if (playlist.get(i).id == targetId) {
          idx = i;
          break;
        }
      }

      // The id is not loaded yet but the server has more, so fetch the next page and stop; each
      // page repeats this until the id is found or the last page arrives.
      if (idx == -1 && hasMore) {
        loadNextPage();
        return;
      }
      // The id is absent from the whole album, so play from the first item.
      if (idx == -1) {
        idx = 0;
      }

      // The view and the player both get the whole accumulated playlist, so the found index
      // matches positions across all pages.
      mvView.setPlaylist(playlist, idx, hasMore);

      PlayerManager.getInstance().startPlay(playlist, idx);

      playCurrentItem();
      return;
    }

    {
      // 非续播
      mvView.setPlaylist(ll, -1, hasMore);
      // Unlike the resume branch, only the page just parsed is handed over, with index -1 rather
      // than a position in it.
      PlayerManager.getInstance().startPlay(ll, -1);
      playCurrentItem();
    }

  }

  /**
   * Like applyPage's parsing, but it never chooses a start item or starts playback, so the playing
   * item keeps going.
   */
  public final void appendPage(JSONObject json) {
    String cdnhost = JsonUtils.getString(json, "cdnhost", "");
    JSONObject list = JsonUtils.getJSONObject(json, "list");
    ItemList ll = new JsonArrayParser<DownloadRequest>().parseArray(list, "data", TrackParser.getInstance(), null, null);
    for (int i = 0; i < ll.size(); ++i) {
      DownloadRequest dm = (DownloadRequest) ll.get(i);
      dm.pic = cdnhost + dm.pic;
      dm.setDownUrl(cdnhost + dm.getDownUrl());
    }

    // The new page joins the queue and the playlist panel, so "next" can go on into it.
    playlist.addAll(ll);
    PlayerManager.getInstance().appendList(ll, false);
    // The episode panel gets the full playlist with the latest page's "hasmore" flag.
    getMvView().setEpisodes(playlist, 1 == JsonUtils.getInt(list, "hasmore", 0));
  }

  public final void playCurrentItem() {
    MvView mvView = getMvView();
    if (mvView != null)
      mvView.onPlayStateChanged(PlayState.PREPAREING);

    final PlayerManager playerMgr = PlayerManager.getInstance();
    DownloadRequest dm = playerMgr.getCurrentItem();
    // If no current item exists, for example past the end while the server has more pages, the
    // view is left in the preparing state and nothing plays.
    if (dm != null) {
      playMediaItem(dm);
    }
  }

  /**
   * 播放器初始化
   * 
   * @param dm
   *          要播放的视频
   */
  public final void playMediaItem(DownloadRequest dm) {
    suppressTips = false;
    MvView mvView = getMvView();
    mvView.onPlayStateChanged(PlayState.PREPAREING);
    mvView.setVisible(true);
    // The overlay's recommended-app button offers the playing item's app.
    mvView.setCurrentVideos(java.util.Collections.singletonList(dm));

    sourceType = dm.sourceType;
    tipsLayout.setVisibility(View.GONE);

    // Only Youku items show the ad logo.
    getMvView().setAdLogoVisible(sourceType == SourceType.Youku);
    // The player container is only visible for Melnodex and Other. Youku instead shows the ad logo.
    playerContainer.setVisibility(sourceType == SourceType.Melnodex || sourceType == SourceType.Other ? View.VISIBLE : View.GONE);

    // Saved so a later launch without "vid" resumes at this item.
    Prefs.saveInt(lastPlayRidKey, dm.id);

    bindControl(dm);

    // Counts every playMediaItem call, including replays of the same item.
    int times = Prefs.getIntValue("key_video_play_times", 0);
    times++;
    Prefs.saveInt("key_video_play_times", times);

    PlayLogger.sendLog("", "aizh_play_video", "&rid=" + dm.id);

    albumRecord.videoId = dm.id;
    albumRecord.videoName = dm.name;
    albumRecord.videoPic = dm.pic;
    albumRecord.videoPlaycnt = dm.playcnt;
    albumRecord.videoUrl = dm.getDownUrl();

    // Looks up the stored album by albumId, not currentId, to copy album details onto the record.
    // If no row exists or its name is empty, the record keeps the values it came with.
    VideoRecord vr = App.mDaoSession.getVideoAlbumDao()
        .queryBuilder()
        .where(VideoAlbumDao.Properties.Id.eq(albumId))
        .build()
        .unique();
    if (vr != null && !TextUtils.isEmpty(vr.name)) {
      albumRecord.name = vr.name;
      albumRecord.pic = vr.pic;
      albumRecord.method = vr.method;
      albumRecord.restype = vr.restype;
      albumRecord.tracks = vr.tracks;
      albumRecord.playcnt = vr.playcnt;
      albumRecord.score = vr.score;
      albumRecord.mark = vr.mark;
      albumRecord.area = vr.area;
      albumRecord.desc = vr.desc;
      albumRecord.tvYear = vr.tvYear;
      albumRecord.pic_v = vr.pic_v;
    }
    albumRecord.timestamp = System.currentTimeMillis();
    // greenDAO's insertOrReplace overwrites any row with the same key, so each album keeps one
    // history row, refreshed with the latest item and time.
    App.mDaoSession.getVideoAlbumDao().insertOrReplace(albumRecord);
    // Tells subscribers the history changed so they can reload it.
    EventBus.getDefault().post(new AddHistoryEvent());
  }

  public final VideoControl getCurrentControl() {
    // Null when no controller was registered for the current source.
    return controllers.get(sourceType);
  }

  public final void stopCurrentControl() {
    VideoControl control = getCurrentControl();
    if (control != null) {
      control.stop();
    }
  }

  public final void stopAndFinish() {
    // Only Melnodex controls are stopped here; the ad is paused for every source before the
    // activity closes.
    if (sourceType == SourceType.Melnodex) {
      stopCurrentControl();
    }
    MvView mvView = getMvView();
    if (mvView != null) {
      mvView.pauseAd();
    }
    finish();
  }

  @Override
  public void next() {
    // next and playNext pass the same throttle key, so a call to either counts against the other
    // within 500 ms.
    if (ActionThrottle.allowWithinInterval("videoplaynext", 500L)) {
      stopCurrentControl();

      // The current item is stopped before the index moves, so the old playback ends before the
      // next one is prepared.
      int playindex = PlayerManager.getInstance().getCurrentIndex();
      ++playindex;
      PlayerManager.getInstance().setCurrentIndex(playindex);

      playCurrentItem();
    }
  }

  @Override
  public void playNext() {
    if (ActionThrottle.allowWithinInterval("videoplaynext", 500L)) {
      stopCurrentControl();
      int playindex = PlayerManager.getInstance().getCurrentIndex();
      ++playindex;
      PlayerManager.getInstance().setCurrentIndex(playindex);
      playCurrentItem();
    }
  }

  @Override
  public void playPrevious() {
    // Unlike next and playNext, stepping back is not throttled.
    stopCurrentControl();
    int playIndex = PlayerManager.getInstance().getCurrentIndex();
    --playIndex;
    PlayerManager.getInstance().setCurrentIndex(playIndex);
    playCurrentItem();
  }

  @Override
  public void playIndex(int idx) {
    stopCurrentControl();
    PlayerManager.getInstance().setCurrentIndex(idx);
    playCurrentItem();
  }

  @Override
  public void close() {
    MvView mvView = getMvView();
    if (mvView != null) {
      mvView.pauseAd();
    }
    finish();
  }

  @Override
  public void setTipsVisible(boolean visible) {
    // Showing respects suppressTips; hiding always applies.
    if (visible) {
      if (!suppressTips) {
        tipsLayout.setVisibility(View.VISIBLE);
      }
    } else {
      tipsLayout.setVisibility(View.GONE);
    }
  }

  public final void bindControl(DownloadRequest dm) {
    // A controller registered for Melnodex through attachMvView takes priority. Otherwise the
    // fragment is used, but only if it implements VideoControl. loadMvUrl runs in both cases.
    VideoControl control = controllers.get(SourceType.Melnodex);
    // A Melnodex controller is bound here whatever the item's actual source.
    if (control != null) {
      getMvView().setPlayerController(control);
    } else {
      if (mvFragment instanceof VideoControl) {
        getMvView().setPlayerController(mvFragment);
      }
    }

    // The fragment is asked to load its URL whichever controller was bound.
    mvFragment.loadMvUrl();
  }

  @Override
  public void loadMore() {
    // Like loadNextPage, but the page goes through appendPage, so playback stays on the current
    // item.
    ++pageIndex;
    RequestParams params = ApiUrls.buildAiWordList(currentId, pageIndex, pageSize);
    JsonRequests.newJsonRequest().executeWithCacheFlag(params, new HttpCallbacks.SuccessListener<JSONObject>() {
      @Override
      public void onSuccess(JSONObject json) {
        appendPage(json);
      }
    }, true, new HttpCallbacks.EmptyParseListener<JSONObject>() {

      @Override
      public void onParsed(JSONObject json) {
        appendPage(json);
      }
    }, new HttpCallbacks.ErrorListener() {

      @Override
      public void onError(ErrorResponse error) {
      }
    });
  }

  @Override
  public void loadPlaylist(int id, final boolean startNow) {
    currentId = id;
    // The id is saved at once, before the request succeeds.
    Prefs.saveInt(lastPlayPidKey, id);
    RequestParams params = ApiUrls.buildAiWordList(id, 0, pageSize);
    JsonRequests.newJsonRequest().executeWithCacheFlag(params, new HttpCallbacks.SuccessListener<JSONObject>() {

      @Override
      public void onSuccess(JSONObject json) {
        // Start from an empty playlist at page 0 before the page is applied, so the next loadMore asks for page 1.
        playlist = new ItemList<>();
        // The list and page index are reset only when a response arrives, so a failed request
        // leaves the old playlist in place.
        pageIndex = 0;
        applyPage(json, startNow);
      }
    }, true, new HttpCallbacks.EmptyParseListener<JSONObject>() {

      @Override
      public void onParsed(JSONObject json) {
        playlist = new ItemList<>();
        pageIndex = 0;
        applyPage(json, startNow);
      }
    }, new HttpCallbacks.ErrorListener() {

      @Override
      public void onError(ErrorResponse error) {
      }
    });
  }

  @Override
  public MvView attachMvView(VideoControl control, SourceType sourceType) {
    // A null control or source type skips registration, but the view is still returned.
    if (sourceType != null && control != null) {
      controllers.put(sourceType, control);
    }
    return getMvView();
  }

  public final MvView getMvView() {
    if (mvView == null) {
      // Built on first request, with this activity passed for both arguments; later calls return
      // the same instance.
      mvView = new PlayerUiController(this, this);
    }
    return mvView;
  }
}
