/*
 * Shows one album's videos as a paged grid. The loader fetches pages, and onListLoaded turns each
 * JSON reply into MusicItem rows with CDN-prefixed paths and feeds them to VideoAdapter; a tap
 * opens VideoPlayActivity for that video. videoList keeps every fetched item without the history
 * row. The adapter's list also gets the album's last-played video, read from the local database,
 * as a marked first row on the first load, on refresh and after an AddHistoryEvent. The EventBus
 * handler only sets needRefresh, and onResume does the rebuild.
 */
package app.video.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.games.aiword.R;
import com.melnodex.video.db.greendao.VideoAlbumDao;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;

import app.util.FormatUtils;
import app.model2.AddHistoryEvent;
import app.model2.MusicItem;
import app.model2.PageResult;
import app.model2.VideoRecord;
import app.ui.BaseListFragment;
import app.ui.ListContract;
import app.util.JsonParser;
import app.util.ScreenUtils;


import com.melnodex.games.aiword.App;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends BaseListFragment {
    public VideoAdapter videoAdapter;
    /**
     * Every item fetched since the last refresh, in server order, never containing historyItem;
     * onResume rebuilds the adapter list from a copy of it.
     */
    public List<MusicItem> videoList = new ArrayList<>();
    /**
     * Last-played video for this album, filled by loadHistory and shown as the first row; once set
     * it is never put back to null.
     */
    public MusicItem historyItem = null;
    /**
     * Set by onAddHis and consumed by onResume, so history is re-read only when the fragment comes
     * back to the front.
     */
    public boolean needRefresh = false;
    public VideoRecord album = null;
    public boolean autoLoad2 = true;
    /**
     * Read at bind time, so changing it affects only cells bound afterwards.
     */
    public boolean showPlayCount = false;
    public boolean loading = false;
    public boolean firstPageLoaded = false;

    public long albumId = 10000048L;

    @Override
    public ListContract.PageLoader createPresenter() {
        // 创建真正的加载类
        return new VideoListLoader(this, albumId);
    }

    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        fragment.loadStarted = false;
        return fragment;
    }

    @Override
    public boolean isDelayed() {
        return autoLoad2;
    }

    @Override
    public void onListLoaded(String json, boolean isRefresh) {
        // The reply holds a cdnhost string and a list object; the list is serialized and parsed
        // again as PageResult<MusicItem> to get typed items and the hasmore flag.
        JSONObject jsonObj = JsonParser.parseObject(json, JSONObject.class);
        String cdnHost = jsonObj.getString("cdnhost");
        PageResult<MusicItem> result = JSON.parseObject(JSON.toJSONString(jsonObj.getJSONObject("list")), new TypeReference<PageResult<MusicItem>>(){});
        List<MusicItem> songs = result.data;
        // Server paths are relative: with cdnhost H and pic P the cover becomes H followed by P,
        // and cdnurl is joined the same way.
        for (int i = 0; i < songs.size(); i++) {
            MusicItem music = songs.get(i);
            music.pic = cdnHost + music.pic;
            music.cdnurl = cdnHost + music.cdnurl;
        }
        if (isRefresh) {
            videoList.clear();
        }
        // videoList gets the items before insertHistory runs, so it keeps any entry equal to the
        // history video and never gets the history row itself.
        videoList.addAll(songs);

        // History is merged only into the first page, on the first load or on refresh; later pages
        // go to the adapter unchanged.
        if (videoAdapter == null || isRefresh) {
            songs = insertHistory(songs);
        }

        BaseRecyclerAdapter adapter = videoAdapter;
        // The adapter, layout manager, spacing and click handler are set up once, on the first
        // successful load; later replies only add data.
        if (adapter == null) {
            adapter = videoAdapter = new VideoAdapter(context, songs);
            // Tablets get three columns and phones two; the span lookup below is given the same
            // count, and GridSpacingDecoration assumes these counts too.
            GridLayoutManager layoutManager = new GridLayoutManager(context, ScreenUtils.isPad(getContext()) ?  3 : 2); // 列数
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(ScreenUtils.isPad(getContext()) ? 3 : 2));
            recyclerView.setAdapter(adapter);
            setupAdapter(adapter);

            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                    // The album id is sent as an int, so the long albumId is narrowed here.
                    intent.putExtra("cid", (int)albumId);
                    // The video id comes from the adapter's current item, so the history row opens
                    // its stored video id like any other row.
                    intent.putExtra("vid", videoAdapter.getItem(position).id);
                    if (album != null) {
                        intent.putExtra("videoAlbum", album);
                    }
                    startActivity(intent);
                }
            });
        } else {
            adapter.addData(songs);
        }

        // showNoMore is called on every reply whose hasmore is false, a refresh included.
        if (!result.hasmore) {
            videoAdapter.showNoMore();
        }
    }

    /**
     * onBindView reads album fields without a null check, so this may only be called once album is
     * set.
     */
    public final void addHeaderView() {
        // Also requires videoAdapter, which exists only after the first page has loaded.
        videoAdapter.addHeaderCreator(new BaseRecyclerAdapter.HeaderCreator() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.view_video_list_head, parent, false);
            }

            @Override
            public void onBindView(View headerView) {
                ImageView ivCover = headerView.findViewById(R.id.item_cover);
                TextView tvTracks = headerView.findViewById(R.id.item_tracks);
                TextView tvPlaycnt = headerView.findViewById(R.id.item_playcnt);
                TextView tvScore = headerView.findViewById(R.id.item_score);
                TextView tvAreaInfo = headerView.findViewById(R.id.item_area_info);
                TextView tvDes = headerView.findViewById(R.id.item_des);

                Glide.with(context).load(album.pic_v).apply(new RequestOptions().placeholder(R.drawable.ic_default_img)).into(ivCover);
                // With tracks 12 this reads 共12集; the play count goes through FormatUtils before
                // 次播放 is added.
                tvTracks.setText("共" + album.tracks + "集");
                tvPlaycnt.setText(FormatUtils.formatCount(album.playcnt) + "次播放");
                // An empty score hides the view instead of showing a bare 分.
                if (!TextUtils.isEmpty(album.score)) {
                    tvScore.setText(album.score + "分");
                } else {
                    tvScore.setVisibility(View.GONE);
                }
                fillAreaInfo(tvAreaInfo);

                tvDes.setText(album.desc);
            }
        });
    }

    /*将历史作为第一条添加进去*/
    public final List<MusicItem> insertHistory(List<MusicItem> songs) {
        // The database is read only while no history is held, so a newer record is picked up only
        // by calling loadHistory directly, as onResume does.
        if (null == historyItem) {
            /* 加载最近播放记录 */
            loadHistory();
        }

        // The duplicate is removed before prepending so the last-played video does not appear
        // twice; the list passed in is changed in place and returned.
        removeHistoryDuplicate(songs);
        if (null != historyItem) {
            songs.add(0, historyItem);
        }
        return songs;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(AddHistoryEvent event) {
        if (videoAdapter != null) {
            // Only marks the list stale; with no adapter yet, the first load merges history
            // anyway.
            needRefresh = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart but unregistered only in onDestroy, so an event sent while another
        // screen such as the player is in front still sets needRefresh; the isRegistered check
        // stops repeated onStart calls from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh && videoAdapter != null) {
            // Re-reads history unconditionally because insertHistory would skip the read while an
            // older historyItem is held.
            loadHistory();
            // A copy is passed so videoList stays free of the history row.
            List<MusicItem> list = insertHistory(new ArrayList<>(videoList));
            videoAdapter.setData(list);
            needRefresh = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a videoAlbum argument the default albumId stays and album stays null, so the
        // play intent carries no album and addHeaderView must not be used.
        if (getArguments() != null && getArguments().getSerializable("videoAlbum") != null) {
            album = (VideoRecord) getArguments().getSerializable("videoAlbum");
            albumId = album.id;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Removes at most one item, the first whose id equals the history id, and stops there.
     */
    public final List<MusicItem> removeHistoryDuplicate(List<MusicItem> songs) {
        if (historyItem == null) {
            return songs;
        }
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).id == historyItem.id) {
                songs.remove(i);
                return songs;
            }
        }
        return songs;
    }

    public final void loadHistory() {
        // Looks up the stored record whose Id equals albumId; unique() expects at most one match.
        // When none is found historyItem keeps its earlier value.
        VideoRecord album = App.mDaoSession.getVideoAlbumDao().queryBuilder().where(VideoAlbumDao.Properties.Id.eq(albumId)).build().unique();
        if (album != null) {
            historyItem = new MusicItem();
            historyItem.id = album.videoId;
            historyItem.name = album.videoName;
            historyItem.pic = album.videoPic;
            historyItem.playcnt = album.videoPlaycnt;
            historyItem.cdnurl = album.videoUrl;
            // isHis makes the cell show its history badge.
            historyItem.isHis = true;
        }
    }

    public class VideoAdapter extends BaseRecyclerAdapter<MusicItem> {

        public VideoAdapter(Context context, List<MusicItem> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(VideoListFragment.this.context).inflate(R.layout.item_video, parent, false));
        }
    }

    public class VideoViewHolder extends BaseViewHolder<MusicItem> {
        public ImageView ivCover;
        public TextView tvName;
        public ImageView ivDownload;
        public TextView tvProgress;
        public ImageView ivShare;
        public FrameLayout flDownload;
        public TextView tvPlaycnt;
        public ImageView ivHis;
        public LinearLayout llPlaycnt;

        public VideoViewHolder(View v) {
            super(v);
            ivCover = (ImageView) findView(R.id.iv_video);
            tvName = (TextView) findView(R.id.tv_video_name);
            ivDownload = (ImageView) findView(R.id.iv_download);
            tvProgress = (TextView) findView(R.id.tv_progress);
            ivShare = (ImageView) findView(R.id.iv_share);
            flDownload = (FrameLayout) findView(R.id.fl_download);
            tvPlaycnt = (TextView) findView(R.id.tv_playcnt);
            ivHis = (ImageView) findView(R.id.iv_his);
            llPlaycnt = (LinearLayout) findView(R.id.ll_playcnt);
        }

        @Override
        public void bind(MusicItem item) {
            super.bind(item);
            Glide.with(VideoListFragment.this.context).load(item.pic).apply(new RequestOptions().placeholder(R.drawable.ic_default_img)).into(ivCover);
            tvName.setText(item.name);
            llPlaycnt.setVisibility(showPlayCount ? View.VISIBLE : View.GONE);
            tvPlaycnt.setText(FormatUtils.formatCount(item.playcnt));
            // The badge follows isHis, which loadHistory sets on the history row.
            ivHis.setVisibility(item.isHis ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Offsets depend on adapter position and header count. The column arithmetic assumes the
     * layout's column count: three on tablets, two on phones.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int headerCount = videoAdapter.getHeaderCount();
            if (ScreenUtils.isPad(getContext())) {
                // With a header, only position 0 gets a 20dp top here and no other tablet cell
                // gets a top offset from this method; without one, the first three positions get
                // 14dp and the rest 20dp.
                if (headerCount != 0) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = ScreenUtils.dpToPx(context, 20);
                    }
                } else {
                    if (parent.getChildAdapterPosition(view) < 3 + headerCount) {
                        outRect.top = ScreenUtils.dpToPx(context, 14);
                    } else {
                        outRect.top = ScreenUtils.dpToPx(context, 20);
                    }
                }

                // Picks the column by position modulo three compared with the header count. With
                // no header, 0, 3, 6 get 16dp left and 4dp right, 1, 4, 7 get 10dp on each side,
                // and 2, 5, 8 get 4dp left and 16dp right; with one header, positions 1, 4, 7 take
                // the 16/4 pair.
                if (parent.getChildAdapterPosition(view) % 3 == 0 + headerCount) {
                    outRect.left = ScreenUtils.dpToPx(context, 16);
                    outRect.right = ScreenUtils.dpToPx(context, 4);
                } else if (parent.getChildAdapterPosition(view) % 3 == 1 + headerCount) {
                    outRect.left = ScreenUtils.dpToPx(context, 10);
                    outRect.right = ScreenUtils.dpToPx(context, 10);
                } else {
                    outRect.left = ScreenUtils.dpToPx(context, 4);
                    outRect.right = ScreenUtils.dpToPx(context, 16);
                }
            } else {
                if (headerCount != 0) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = ScreenUtils.dpToPx(context, 20);
                    }
                }
                // 第一行上边距小一点
                // 第一行要特殊处理，排除有头布局时取第二排，等于0时也是正常的
                if (parent.getChildAdapterPosition(view) == 0 + headerCount || parent.getChildAdapterPosition(view) == 1 + headerCount) {
                    outRect.top = ScreenUtils.dpToPx(context, 14);
                } else {
                    outRect.top = ScreenUtils.dpToPx(context, 20);
                }

                // 第一排左边距16dp 第二排左边距7dp以保证排版整齐
                if (parent.getChildAdapterPosition(view) % 2 == 0 + headerCount) {
                    outRect.left = ScreenUtils.dpToPx(context, 16);
                    outRect.right = ScreenUtils.dpToPx(context, 7);
                } else {
                    outRect.left = ScreenUtils.dpToPx(context, 7);
                    outRect.right = ScreenUtils.dpToPx(context, 16);
                }
            }
        }
    }

    /**
     * Builds a line such as ·YYYY·area·动画片 from the first four characters of tvYear and the area;
     * a year shorter than four characters is skipped. With no year the text starts with the area,
     * so area A gives A·动画片, and the 动画片 suffix is always appended.
     */
    public final void fillAreaInfo(TextView tvAreaInfo) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(album.tvYear) && album.tvYear.length() >= 4) {
            builder.append('·');
            builder.append(album.tvYear.substring(0, 4));
        }
        if (!TextUtils.isEmpty(album.area)) {
            if (builder.length() > 0) {
                builder.append('·');
            }
            builder.append(album.area);
        }
        builder.append('·');
        builder.append("动画片");

        if (builder.length() > 0) {
            tvAreaInfo.setText(builder.toString());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
