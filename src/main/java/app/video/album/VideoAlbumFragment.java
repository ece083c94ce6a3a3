/*
 * Paged grid of video albums with recently watched albums pinned in front. The presenter passes
 * each page as JSON text to onListLoaded, which prefixes the CDN host to image paths, records the
 * page in loadedAlbums and, on the first load or a refresh, merges in history read from the local
 * database, putting it ahead of the page and dropping the page's copies of those albums. The first
 * page also creates the adapter, grid layout and spacing decoration; later pages are appended. An
 * AddHistoryEvent from EventBus sets needsReload, and the next onResume rebuilds the list from
 * loadedAlbums with reread history.
 */
package app.video.album;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.games.aiword.ui.activity.main.video.NewVideoListActivity;
import com.melnodex.video.db.greendao.VideoAlbumDao;

import app.adapter.BaseRecyclerAdapter;
import com.melnodex.games.aiword.App;
import app.model2.AddHistoryEvent;
import app.model2.PageResult;
import app.model2.VideoRecord;
import app.ui.BaseListFragment;
import app.ui.ListContract;
import app.util.JsonParser;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class VideoAlbumFragment extends BaseListFragment {
	/**
	 * Null until the first page arrives; onListLoaded, onAddHis and the decoration use null to
	 * tell whether the list exists yet.
	 */
	public VideoAlbumAdapter videoAlbumAdapter;
	public boolean enableRefresh = true;
	/**
	 * Chooses a 14dp rather than 8dp top offset for the first row in AlbumItemDecoration.
	 */
	public boolean showTopPadding = true;
	/**
	 * Set by onAddHis and cleared by onResume after the list is rebuilt.
	 */
	public boolean needsReload = false;
	public VideoRecord selectedAlbum = null;
	/**
	 * Server albums as received since the last refresh, added before history merging, so onResume
	 * can redo the merge from them.
	 */
	public List<VideoRecord> loadedAlbums = new ArrayList<>();
	/**
	 * Passed to VideoAlbumPresenter, which uses it when building the list request URL.
	 */
	public int cacheDuration = 235;
	/**
	 * Null means history has not been read yet; loadHistory fills it.
	 */
	public List<VideoRecord> historyAlbums = null;

	public static VideoAlbumFragment newInstance() {
		VideoAlbumFragment fragment = new VideoAlbumFragment();
		fragment.loadStarted = false;
		return fragment;
	}

	@Override
	public void onListLoaded(String data, boolean refresh) {
		// A refresh empties both the adapter and loadedAlbums so the new first page replaces the
		// list instead of extending it.
		if (refresh) {
			if (videoAlbumAdapter != null) {
				videoAlbumAdapter.clear();
			}
			loadedAlbums.clear();
		}
		// The response carries a cdnhost string and a list object holding one PageResult page.
		JSONObject resp = JsonParser.parseObject(data, JSONObject.class);

		String cdnhost = resp.getString("cdnhost");

		JSONObject listObj = resp.getJSONObject("list");
		// The list object is written back to JSON text and reparsed so fastjson can bind the
		// generic PageResult<VideoRecord> type.
		PageResult<VideoRecord> page = JSON.parseObject(JSON.toJSONString(listObj),
				new TypeReference<PageResult<VideoRecord>>() {});

		final List<VideoRecord> albums = page.data;
		int cnt = albums.size();
		// Image paths arrive relative: cdnhost "h/" with pic "a.jpg" becomes "h/a.jpg"; pic_v is
		// prefixed the same way.
		for (int i = 0; i < cnt; i++) {
			VideoRecord video = albums.get(i);
			video.pic = cdnhost + video.pic;
			video.pic_v = cdnhost + video.pic_v;
		}
		loadedAlbums.addAll(albums);

		// History is merged only into a first or refreshed page, so it appears once at the top;
		// later pages are appended as received.
		if (videoAlbumAdapter == null || refresh) {
			mergeHistory(albums);
		}

		if (videoAlbumAdapter == null) {
			videoAlbumAdapter = new VideoAlbumAdapter(context, albums);

			// Three columns on pads and two otherwise; the same count feeds the span lookup and
			// matches the modulo arithmetic in AlbumItemDecoration.
			GridLayoutManager manager = new GridLayoutManager(context, ScreenUtils.isPad(getContext()) ? 3 : 2);
			recyclerView.setLayoutManager(manager);
			// Added after videoAlbumAdapter is assigned, because the decoration reads videoAlbumAdapter.
			recyclerView.addItemDecoration(new AlbumItemDecoration());
			manager.setSpanSizeLookup(videoAlbumAdapter.getSpanSizeLookup(ScreenUtils.isPad(getContext()) ? 3 : 2));
			recyclerView.setAdapter(videoAlbumAdapter);
			setupAdapter(videoAlbumAdapter);
			// A tap opens NewVideoListActivity with the chosen album as the "videoAlbum" extra.
			videoAlbumAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int i) {
					VideoRecord album = videoAlbumAdapter.getItem(i);
					Intent intent = new Intent(context, NewVideoListActivity.class);
					intent.putExtra("videoAlbum", album);
					startActivity(intent);
				}
			});
		} else {
			videoAlbumAdapter.addData(albums);
		}
		// When the server reports no further pages the adapter shows its end-of-list footer.
		if (!page.hasmore) {
			videoAlbumAdapter.showNoMore();
		}
	}

	@Override
	public ListContract.PageLoader createPresenter() {
		return new VideoAlbumPresenter(this, cacheDuration);
	}

	@Override
	public boolean isDelayed() {
		return this.enableRefresh;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Delivered on the main thread. Events before the first page only need no flag, since the
	 * first page reads history anyway.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAddHis(AddHistoryEvent event) {
		if (videoAlbumAdapter != null) {
			needsReload = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check prevents unregistering a subscriber that was never registered or is already
		// removed.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// needsReload is set only once videoAlbumAdapter exists, so replaceData has a target. History is
		// reread from the database first.
		if (needsReload) {
			loadHistory();
			// Merging removes and inserts items, so it works on a copy and loadedAlbums stays the
			// raw server list for later rebuilds.
			List<VideoRecord> albums = new ArrayList<>(loadedAlbums);
			albums = mergeHistory(albums);
			videoAlbumAdapter.setData(albums);
			needsReload = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment becomes visible again; EventBus throws if the same
		// subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	// Puts the history albums in front of the given list.
	public final List<VideoRecord> mergeHistory(List<VideoRecord> albums) {
		// The database is read only once here; a refresh reuses the cached history unless onResume
		// has reread it.
		if (historyAlbums == null) {
			loadHistory();
		}
		albums = replaceWithHistory(albums);

		if (historyAlbums != null) {
			// The same list is changed and returned: history [5] with page [3,5,7] gives [5,3,7],
			// where 5 carries the page's fresh data.
			albums.addAll(0, historyAlbums);
		}
		return albums;
	}

	// Updates history albums with the fresh data and removes their duplicates from the list.
	public final List<VideoRecord> replaceWithHistory(List<VideoRecord> albums) {
		// Each page album is compared with each history entry; history holds at most two entries.
		if (historyAlbums != null && historyAlbums.size() > 0) {
			for (int i = 0; i < albums.size(); i++) {
				for (int j = 0; j < historyAlbums.size(); j++) {
					VideoRecord his = historyAlbums.get(j);
					VideoRecord current = albums.get(i);

					// Ids are compared as int values, not as boxed references, which could differ
					// for equal numbers.
					if (his.id.intValue() == current.id.intValue()) {
						Log.i("hisVideoAlbum", "" + his.id);
						// isHistory is not copied, so the entry keeps its history mark while
						// taking the server's current data.
						his.name = current.name;
						his.pic = current.pic;
						his.method = current.method;
						his.restype = current.restype;
						his.tracks = current.tracks;
						his.playcnt = current.playcnt;
						his.score = current.score;
						his.mark = current.mark;
						his.area = current.area;
						his.desc = current.desc;
						his.tvYear = current.tvYear;
						his.pic_v = current.pic_v;
						// Stepping i back makes the loop examine the element that shifted into
						// this slot; break leaves the inner loop because the current album is
						// gone. For [3,5,7] with history [5], index 1 is removed and 7 is checked
						// next.
						albums.remove(i);
						i--;
						break;
					}
				}
			}
		}
		return albums;
	}

	public final void loadHistory() {
		// Reads the two most recently stamped albums, newest first; marking each isHistory makes
		// the adapter show its history icon.
		historyAlbums = App.mDaoSession.getVideoAlbumDao()
				.queryBuilder().orderDesc(VideoAlbumDao.Properties.Timestamp).limit(2).list();
		if (historyAlbums != null && historyAlbums.size() > 0) {
			int cnt = historyAlbums.size();
			for (int i = 0; i < cnt; i++) {
				VideoRecord video = historyAlbums.get(i);
				video.isHistory = true;
			}
		}
	}

	/**
	 * Spacing for grid cells, chosen by column count, header count and adapter position.
	 */
	public class AlbumItemDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (ScreenUtils.isPad(getContext())) {
				// Without a header, positions 0 to 2 form the first row and get the short top
				// offset; pos % 3 selects left (16/4dp), middle (10/10dp) or right (4/16dp), so
				// position 4 is a middle cell.
				if (videoAlbumAdapter.getHeaderCount() == 0) {
					if (parent.getChildAdapterPosition(view) < 3) {
						outRect.top = ScreenUtils.dpToPx(context, showTopPadding ? 14 : 8);
					} else {
						outRect.top = ScreenUtils.dpToPx(context, 20);
					}
					if ((parent.getChildAdapterPosition(view)) % 3 == 0) {

						outRect.left = ScreenUtils.dpToPx(context, 16);
						outRect.right = ScreenUtils.dpToPx(context, 4);
					} else if ((parent.getChildAdapterPosition(view)) % 3 == 1){
						outRect.left = ScreenUtils.dpToPx(context, 10);
						outRect.right = ScreenUtils.dpToPx(context, 10);
					}
					else {
						outRect.left = ScreenUtils.dpToPx(context, 4);
						outRect.right = ScreenUtils.dpToPx(context, 16);
					}
				} else {

					// Any header count here is handled as one header at position 0, which shifts
					// columns by one: position 4 is the fourth item and gets left-column spacing
					// because 4 % 3 == 1.
					if (parent.getChildAdapterPosition(view) == 0) {
						outRect.top = ScreenUtils.dpToPx(context, showTopPadding ? 14 : 8);
					} else {
						outRect.top = ScreenUtils.dpToPx(context, 20);
					}

					if (parent.getChildAdapterPosition(view) % 3 == 1) {
						outRect.left = ScreenUtils.dpToPx(context, 16);
						outRect.right = ScreenUtils.dpToPx(context, 4);
					} else if (parent.getChildAdapterPosition(view) % 3 == 2) {
						outRect.left = ScreenUtils.dpToPx(context, 10);
						outRect.right = ScreenUtils.dpToPx(context, 10);
					} else {
						outRect.left = ScreenUtils.dpToPx(context, 4);
						outRect.right = ScreenUtils.dpToPx(context, 16);
					}
				}
			} else {

				if (videoAlbumAdapter.getHeaderCount() == 0) {

					// On phones with no header, positions 0 and 1 form the first row; even
					// positions are the left column (16/7dp) and odd ones the right (7/16dp).
					if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
						outRect.top = ScreenUtils.dpToPx(context, showTopPadding ? 14 : 8);
					} else {
						outRect.top = ScreenUtils.dpToPx(context, 20);
					}
					if ((parent.getChildAdapterPosition(view)) % 2 == 0) {
						outRect.left = ScreenUtils.dpToPx(context, 16);
						outRect.right = ScreenUtils.dpToPx(context, 7);
					} else {
						outRect.left = ScreenUtils.dpToPx(context, 7);
						outRect.right = ScreenUtils.dpToPx(context, 16);
					}

				} else if (videoAlbumAdapter.getHeaderCount() == 1) {

					// With one header, only position 0 gets the short top offset and no side
					// offsets; items after it flip parity, so odd positions are the left column.
					// With more than one header no offsets are set.
					if (parent.getChildAdapterPosition(view) == 0) {
						outRect.top = ScreenUtils.dpToPx(context, showTopPadding
								? 14 : 8);
					} else {
						outRect.top = ScreenUtils.dpToPx(context, 20);
					}

					int pos = parent.getChildAdapterPosition(view);
					if (pos > 0) {
						if (pos % 2 == 0) {
							outRect.left = ScreenUtils.dpToPx(context, 7);
							outRect.right = ScreenUtils.dpToPx(context, 16);
						} else {
							outRect.left = ScreenUtils.dpToPx(context, 16);
							outRect.right = ScreenUtils.dpToPx(context, 7);
						}
					}
				}
			}
		}
	}
}
