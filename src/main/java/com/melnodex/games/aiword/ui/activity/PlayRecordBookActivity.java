/*
 * Plays a recorded reading of a picture book one page at a time, using a RecordBook passed in the
 * intent whose sentences are fetched from the server on start. After loading, it binds the reader
 * header, a ViewPager holding every sentence after the first, and the hanzi grid, then lays out
 * the buttons and shows page 0, the intro screen. Each page plays its sentence audio, and one
 * second after playback completes the main-thread handler increments pageIndex and calls
 * refreshPage again, so playback runs on to the last sentence by itself. pageIndex is shared by
 * that handler and the previous/next buttons. onPause and onResume carry over whether an
 * auto-advance or a replay of the current page is due.
 */
package com.melnodex.games.aiword.ui.activity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.GridHanziView;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.view.UserReadSummaryView;
import com.melnodex.games.aiword.ui.activity.grow.OtherRecordGrowActivity;

import app.likes.LikeContract;
import app.likes.LikePresenter;
import app.model.TimedCount;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.util.AudioPlayer;
import app.util.JsonParser;
import app.util.PreDownloader;
import app.util.ScreenUtils;
import app.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayRecordBookActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Comes from the "record_book" intent extra; loadRecordBook later overwrites its like, total,
     * read, time and sen fields with server data.
     */
    public RecordBook recordBook;
    /**
     * Chooses whether the header shows the logged-in user's profile or the uploader fields stored
     * on recordBook.
     */
    public boolean isSelfRecord = false;
    public ViewPager viewPager;
    public PictureBookPagerAdapter pageAdapter;
    public GridHanziView hanziView;
    public ConstraintLayout introLayout;
    public ConstraintLayout pageLayout;
    public ImageView lastPageButton;
    public ImageView likeButton;
    public TextView likeCountText;
    public ImageView nextPageButton;
    public LinearLayout shareLayout;
    public LinearLayout recordLayout;
    public ConstraintLayout btnsContainer;
    public LinearLayout btnsLayout;
	/**
	 * 0 is the intro screen; values 1 to sen.size()-1 are pages shown as ViewPager item
	 * pageIndex-1.
	 */
	public int pageIndex;
    public LikeContract.LikeView likePresenter;

	/**
	 * Set by onPause when an auto-advance message was still queued, so that onResume can queue it
	 * again instead of replaying the page.
	 */
	public boolean resumePending = false;
	/**
	 * Used as the message code that onResume re-sends; the handler ignores the code, so only the
	 * delay matters.
	 */
	public int pendingIndex = 0;
	// Advances to the next page once the current sentence audio has finished
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			// The upper bound stops auto-advance on the last sentence, and the lifecycle checks
			// keep a late message from touching views after the activity has closed.
			if (!isFinishing() && !isDestroyed() && pageIndex < recordBook.sen.size() - 1) {
				pageIndex++;
				refreshPage();
			}
		}
	};
    /**
     * Set when the screen is left during playback (pause, or opening another screen), so that
     * onResume calls refreshPage and the current page plays again from the start.
     */
    public boolean needReload = false;

    @Override
    public void onRetry() {
        // Clears the error view and repeats the whole sentence request; pages are bound again only
        // when that request succeeds.
        hideErrorView();
        loadRecordBook();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(TimedCount timedCount) {
        // Runs on the main thread because it updates a view; the model count is kept in step with
        // the label.
        recordBook.like = timedCount.count;
        likeCountText.setText("" + timedCount.count);
    }

    public final void sendLike() {
        likePresenter.onLike(recordBook.rid, recordBook.uid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_record_book);
        // Expects a RecordBook under "record_book"; its title and like count are shown at once,
        // before the server data arrives.
        recordBook = (RecordBook) getIntent().getSerializableExtra("record_book");
        isSelfRecord = getIntent().getBooleanExtra("is_self_record", false);
        setTitleText(recordBook.title);
        viewPager = findViewById(R.id.vp_book);
        hanziView = findViewById(R.id.grid_hanzi_view);
        introLayout = findViewById(R.id.cl_record_introduce);
        pageLayout = findViewById(R.id.cl_record_page);
        lastPageButton = findViewById(R.id.iv_last_page);
        likeButton = findViewById(R.id.iv_dianzan);
        likeCountText = findViewById(R.id.tv_dianzan_count);
        nextPageButton = findViewById(R.id.iv_next_page);
        shareLayout = findViewById(R.id.ll_share);
        recordLayout = findViewById(R.id.ll_record);
        btnsContainer = findViewById(R.id.cl_btns);
        btnsLayout = findViewById(R.id.ll_btns);

        lastPageButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        findViewById(R.id.view_event).setOnClickListener(this);

        likeCountText.setText("" + recordBook.like);
        likePresenter = new LikePresenter(null);

        loadRecordBook();
    }

    // Shrinks the button margins for long sentences so the text grid gets more room
    public final void adjustButtonMargins() {
        // The length is capped at 60, so the margins below bottom out. On a long phone screen with
        // length 45, the bottom margin is 100-15*2 = 70dp and the top margin is 43-15 = 28dp; at
        // the cap they are 40dp and 13dp. On other phones, length 45 gives 50-15 = 35dp and
        // 30-(15/3*2) = 20dp, using integer division. Tablets keep the layout's margins.
        int len = recordBook.getMaxSenLength();
        len = len <= 60 ? len : 60;
        if (!ScreenUtils.isPad(this)) {
            if (ScreenUtils.isLongScreen(this)) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnsContainer.getLayoutParams();
                if (len < 30) {
                    params.bottomMargin = ScreenUtils.dpToPx(this, 100);
                    ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) btnsLayout.getLayoutParams();
                    params2.topMargin = ScreenUtils.dpToPx(this, 43);
                    btnsLayout.setLayoutParams(params2);
                } else {
                    params.bottomMargin = ScreenUtils.dpToPx(this, 100 - (len - 30) * 2);
                    ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) btnsLayout.getLayoutParams();
                    params2.topMargin = ScreenUtils.dpToPx(this, 43 - (len - 30) * 1);
                    btnsLayout.setLayoutParams(params2);
                }
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnsContainer.getLayoutParams();
                if (len < 30) {
                    params.bottomMargin = ScreenUtils.dpToPx(this, 50);
                    ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) btnsLayout.getLayoutParams();
                    params2.topMargin = ScreenUtils.dpToPx(this, 30);
                    btnsLayout.setLayoutParams(params2);
                } else {
                    params.bottomMargin = ScreenUtils.dpToPx(this, 50 - (len - 30));
                    ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) btnsLayout.getLayoutParams();
                    params2.topMargin = ScreenUtils.dpToPx(this, 30 - ((len - 30) / 3 * 2));
                    btnsLayout.setLayoutParams(params2);
                    ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) hanziView.getLayoutParams();
                    params3.topMargin = ScreenUtils.dpToPx(this, 10);
                    hanziView.setLayoutParams(params3);
                }
            }
        }
        btnsContainer.setVisibility(View.VISIBLE);
        // Posted so it runs after layout, when getY returns final positions. The grid's max height
        // is the gap between its top and the button bar, minus 10dp. This is also where the first
        // refreshPage runs, so playback starts only once the grid is sized.
        btnsContainer.post(new Runnable() {
            @Override
            public void run() {
                float hanziTop = hanziView.getY();
                int maxHeight = (int) (btnsContainer.getY() - hanziTop - ScreenUtils.dpToPx(activity, 10));
                hanziView.setMaxHeight(maxHeight);
                refreshPage();
            }
        });
    }
    
	public final void refreshPage() {
		// refreshPage is reached from the delayed handler and from posted runnables, which may
		// fire after the activity starts closing.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		Log.i("initPage", "" + pageIndex);
		// Drops any queued auto-advance, so a manual page change does not get a second, stale
		// advance.
		handler.removeCallbacksAndMessages(null);
        AudioPlayer.getInstance().stop();
        lastPageButton.setVisibility(View.VISIBLE);
        nextPageButton.setVisibility(View.VISIBLE);
        // The intro page plays sentence 0, hides the previous button and returns before the pager
        // and grid are touched.
        if (pageIndex == 0) {
            introLayout.setVisibility(View.VISIBLE);
            pageLayout.setVisibility(View.GONE);
            lastPageButton.setVisibility(View.GONE);
            final Sentence sentence = recordBook.sen.get(0);
            Log.i("initPage", sentence.audioUrl);
            AudioPlayer.getInstance().play(sentence.audioUrl, new AudioPlayer.PlayerListener() {
                @Override
                public void onError(Exception e) {
					e.printStackTrace();
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After a one-second gap, the handler advances to page 1.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }

                @Override
                public void onPrepared(MediaPlayer mp) {}
            });
            return;
        } else if (pageIndex == 1) {
            introLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        }

        // The last page hides the next button, matching the handler's own stop at the same index.
        if (pageIndex == recordBook.sen.size() - 1) {
            nextPageButton.setVisibility(View.GONE);
        }

        if (pageIndex < recordBook.sen.size()) {
            final Sentence sentence = recordBook.sen.get(pageIndex);
            AudioPlayer.getInstance().play(sentence.audioUrl, new AudioPlayer.PlayerListener() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }

                @Override
                public void onPrepared(MediaPlayer mp) {}
            });
            // The pager starts at sentence 1, so pageIndex 3 shows pager item 2.
            viewPager.setCurrentItem(pageIndex - 1);
            hanziView.setSentence(sentence, recordBook.unknow, null);
        }
		Log.i("initPage2", "" + pageIndex);
        // Fetches the following page's audio ahead of time so the auto-advance does not wait on
        // the network.
        preloadNextAudio();
	}

    public final void bindHeaderViews() {
        ImageView userHead = findViewById(R.id.iv_avatar);
        TextView userName = findViewById(R.id.tv_nickname);
        LevelView levelView = findViewById(R.id.level_view);
        TextView highlightName = findViewById(R.id.tv_highlight_name);
        TextView readInfo = findViewById(R.id.tv_read_info);
        UserReadSummaryView summary = findViewById(R.id.fl_read_summary);
        // Taps on the summary are switched off, and the text click listener does nothing.
        summary.setCanClick(false);
        summary.setOnTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        if (isSelfRecord) {
            User user = UserMgr.getIns().getUser();
            summary.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
            Glide.with(this).load(user.headpic).placeholder(R.drawable.default_avatar).transform(new CircleCrop()).into(userHead);
            userName.setText(user.name);
            levelView.setLevel(user.level);
            highlightName.setText(user.name);
        } else {
            // For another reader's recording, the stats come from the counters copied in by
            // loadRecordBook.
            summary.setSummaryCount(recordBook.time, recordBook.read, recordBook.total);
            Glide.with(this).load(recordBook.headpic).placeholder(R.drawable.default_avatar).transform(new CircleCrop()).into(userHead);
            userName.setText(recordBook.uname);
            levelView.setLevel(recordBook.level);
            highlightName.setText(recordBook.uname);
        }
        readInfo.setText(String.format("今天我给大家朗读《%s》", recordBook.title));
    }

    public final void bindViewPager() {
        // Sentence 0 belongs to the intro screen, so the pager gets sentences 1 to the end.
        List<Sentence> sentences = new ArrayList<>();
        for (int i = 1; i < recordBook.sen.size(); ++i) {
            sentences.add(recordBook.sen.get(i));
        }
        // Setting the offscreen limit to the page count minus one keeps every page alive; for
        // example, 5 pages give a limit of 4.
        viewPager.setOffscreenPageLimit(sentences.size() - 1);
        pageAdapter = new PictureBookPagerAdapter(this, sentences);
        viewPager.setAdapter(pageAdapter);
    }

    public final void loadRecordBook() {
        // The request is keyed by the record id plus the client's common parameters.
        showProgressView();
        ApiService apiService = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("rid", recordBook.rid);
        apiService.querySentence(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The activity may have closed while the request was in flight, so the response is
                // dropped without touching views.
                if (isDestroyed()
                        || isFinishing()) {
                    return;
                }

                hideProgressView();

                // Retrofit leaves the body null for unsuccessful HTTP responses, which shows the
                // error view here.
                if (response.body() == null) {
                    showErrorView();
                    return;
                }
                try {
                    ApiResult<RecordBook> apiResult = JSON.parseObject(response.body().string(),
                            new TypeReference<ApiResult<RecordBook>>() {
                            });
                    // A status code other than 0 counts as a server-side failure.
                    if (apiResult.status.code != 0) {
                        showErrorView();
                        return;
                    }
                    List<Sentence> sentences = JsonParser.parseArray(apiResult.sen, Sentence.class);
                    for (Sentence sentence : sentences) {
                        // Each sentence gets the book's base URL and book id so that its image and
                        // audio paths resolve.
                        sentence.addBaseUrl(recordBook.baseUrl, recordBook.bid, true);
                    }
                    // Only these counters are taken from the server info; the other fields keep
                    // the values from the intent.
                    RecordBook r = apiResult.info;
                    recordBook.like = r.like;
                    recordBook.total = r.total;
                    recordBook.read = r.read;
                    recordBook.time = r.time;
                    recordBook.sen = sentences;
                    // This order matters: adjustButtonMargins posts refreshPage, which reads sen
                    // and drives the pager, so it must follow the header and pager binding.
                    bindHeaderViews();
                    bindViewPager();
                    adjustButtonMargins();
                    // Preloads the first image and audio, which are used by the intro page.
                    Glide.with(activity).asBitmap().load(recordBook.sen.get(0).imgUrl).preload();
                    PreDownloader.download(recordBook.sen.get(0).audioUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorView();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows the same error view as a bad response.
                showErrorView();
                hideProgressView();
            }
        });
    }

	public final void preloadNextAudio() {
        // Nothing is preloaded on the last page.
        if (pageIndex < recordBook.sen.size() - 1) {
			Sentence sen = recordBook.sen.get(pageIndex + 1);
			PreDownloader.download(sen.audioUrl);
		}
	}

    @Override
    public void onBackPressed() {
	    super.onBackPressed();
    }

	@Override
	public void onPause() {
		super.onPause();
		// A queued message means audio had finished and an advance was pending, so it is
		// remembered. Otherwise, once pages are bound, the page is marked to replay. A null
		// pageAdapter means loading has not finished and there is nothing to resume.
		if (handler.hasMessages(0)) {
			resumePending = true;
			pendingIndex = 0;
		} else if (pageAdapter != null) {
			// Plays the current page again on return.
			needReload = true;
		}
		// Pending advances are cleared so no page change happens while the screen is hidden.
		handler.removeCallbacksAndMessages(null);
		AudioPlayer.getInstance().pause();
		if (!AudioPlayer.getInstance().isPrepared()) {
			AudioPlayer.getInstance().play("");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on each return to the foreground, so registration is guarded against
		// repeats.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
        // Stops audio, grid scrolling and queued advances so nothing keeps running after the
        // activity is gone.
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().play("");
        if (hanziView != null) {
            hanziView.stopAutoScroll();
            hanziView.clearRecycledItems();
        }
		handler.removeCallbacksAndMessages(null);
    }

	@Override
	public void onResume() {
		super.onResume();
        Log.i("onResume", needReload + "  " + resumePending);
		// A pending advance takes priority: the next page follows after one second, and the early
		// return skips the replay check.
		if (resumePending) {
			resumePending = false;
			handler.sendEmptyMessageDelayed(pendingIndex,  1000);
            return;
		}
		if (needReload) {
            needReload = false;
			refreshPage();
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_last_page:
				// Each button checks its bound before moving one page, so pageIndex stays within 0
				// to sen.size()-1.
				if (pageIndex > 0) {
					pageIndex--;
					refreshPage();
				}
                break;
            case R.id.iv_dianzan:
                sendLike();
                break;
            case R.id.iv_next_page:
                if (pageIndex < recordBook.sen.size() - 1) {
					pageIndex++;
                    refreshPage();
                }
                break;
            case R.id.ll_share:
                ShareHelper.shareReadingRecord(this, recordBook, false);
                break;
            case R.id.ll_record:
                // Audio is paused before opening the picture-book screen, which gets a PictureBook
                // built from this record's fields. The needReload flag makes the current page
                // replay on return.
                AudioPlayer.getInstance().pause();
                if (!AudioPlayer.getInstance().isPrepared()) {
                    AudioPlayer.getInstance().play("");
                }
                Intent intent2 = new Intent(activity, PictureBookProgressActivity.class);
                PictureBook pictureBook = new PictureBook();
                pictureBook.bid = recordBook.bid;
                pictureBook.baseUrl = recordBook.baseUrl;
                pictureBook.cover = recordBook.cover;
                pictureBook.title = recordBook.title;
                pictureBook.audio = recordBook.audio;
                intent2.putExtra("picture_book", pictureBook);
                startActivity(intent2);
                needReload = true;
                break;
			case R.id.view_event:
				// Opens the record's event screen with the same RecordBook and pauses playback;
				// the page replays on return.
				Intent intent = new Intent(this, OtherRecordGrowActivity.class);
				intent.putExtra("record_book", recordBook);
				startActivity(intent);
                AudioPlayer.getInstance().pause();
                if (!AudioPlayer.getInstance().isPrepared()) {
                    AudioPlayer.getInstance().play("");
                }
                needReload = true;
				break;
        }
    }
}
